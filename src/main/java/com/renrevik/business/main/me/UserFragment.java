/*
 * Shows the merchant user's own-profile tab: avatar, nickname and phone fetched from the server,
 * plus rows for settings, goods management, a hotline, a customer-service chat and a
 * merchant-level web page. initData first binds the view fields through initView, then styles the
 * status bar, sets the customer-service row's visibility and attaches the click handlers, so the
 * fields must be bound before any of that runs. The profile reloads each time the fragment becomes
 * visible, either in onResume while not hidden or in onHiddenChanged(false). Both paths also send
 * a user who has joined but has no merchant to merchant selection. Network callbacks parse the
 * JSON with Gson and write directly into the bound views.
 */
package com.renrevik.business.main.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.hyphenate.easeui.model.ExtraBean;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseFragment;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.DisplayUtil;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.RoundImageView;
import com.renrevik.business.main.me.bean.OfficialBean;
import com.renrevik.business.main.me.bean.UserDetailBean;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Extends BaseFragment, which supplies the context, rootView, tag and showTs used here without
 * being declared in this class.
 */
public class UserFragment extends BaseFragment {

    private ImageView imgSetting;
    private RoundImageView rivMeAvatar;
    private TextView tvMeNickname;
    private TextView tvMePhone;
    private RelativeLayout rlMyGoods;
    private RelativeLayout rlContactCustomerService;
    private RelativeLayout rlHotline;
    private RelativeLayout rlQddMerchantLink;
    private LinearLayout llMeTop;
    private View viewContactCustomerService;

    /**
     * Number shown in the hotline dialog and dialed by CallPhone. Nothing in this class reassigns
     * it, so both always use this initial value.
     */
    private String phone = "000-00000000";
    /**
     * Request code matched in onRequestPermissionsResult. Results for any other code are passed to
     * the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 3344;
    /**
     * Holds the last value seen by onHiddenChanged so that onResume skips reloading while another
     * tab covers this one. It starts false, so the first resume does load.
     */
    private boolean isHidden = false;
    

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. An empty result array, which a cancelled request
        // produces, counts as denied and shows the failure toast instead of dialing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // 如果请求被取消，则结果数组为空。
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户同意权限
                    CallPhone();
                } else {
                    showTs("授权失败！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must run first, because every later step dereferences the view fields this call fills.
        initView();

        //设置状态栏沉浸
        ImmersionBar.with(context).transparentStatusBar()
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();

        //考虑到状态栏，增加Y轴方向padding值
        llMeTop.setPadding(0, DisplayUtil.getStatusBarHeight(context) + DisplayUtil.dip2px(context, 8), 0, 0);

        // The customer-service row and its divider appear only when a local IM id exists.
        // TextUtils.isEmpty treats null as empty, so a null id hides both of them.
        if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
            rlContactCustomerService.setVisibility(View.VISIBLE);
            viewContactCustomerService.setVisibility(View.VISIBLE);
        } else {
            rlContactCustomerService.setVisibility(View.GONE);
            viewContactCustomerService.setVisibility(View.GONE);
        }
        initListener();
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fm_me;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a return from another activity. Switching back from another tab takes the
        // onHiddenChanged path instead, and both do the same reload and redirect check.
        if (!isHidden) {
            loadUserData();
            //  未选择商户且处于入驻状态时，跳转选择商户
            if (!Utils.getHaveMerchant() && Utils.getIsJoin()) {
                 ARouter.getInstance()
                    .build("/app/qddBusiness/selectMerchant")
                    .navigation();
            }
        }
        
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored before the check below so that a later onResume sees the current hidden state.
        isHidden = hidden;
        if (!hidden) {
            loadUserData();
            //  未选择商户且处于入驻状态时，跳转选择商户
            if (!Utils.getHaveMerchant() && Utils.getIsJoin()) {
                ARouter.getInstance()
                        .build("/app/qddBusiness/selectMerchant")
                        .navigation();
            }
        }

    }

    private void initListener() {
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/app/qddBusiness/setting").navigation();
            }
        });

        rlMyGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkStatus gates the whole action. The permission test is a substring match
                // that includes the trailing comma: a permissions string containing
                // "goods:goodsManage," passes, while one ending in "goods:goodsManage" without the
                // comma is refused.
                if (Utils.checkStatus(context)) {
                    //  检查商品管理权限
                    if (!Utils.getPermissions().contains("goods:goodsManage,")) {
                        ToastUtils.show("您暂无权限，请联系店铺管理员");
                        return;
                    }
                    ARouter.getInstance().build("/app/qddBusiness/goodsManage").navigation();
                }
            }
        });

        rlHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows the hotline number with call and cancel buttons. Only the agree
                // button leads to CallPhone.
                CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, phone, getString(R.string.button_call), getString(R.string.cancel));
                dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        CallPhone();
                    }
                });
                dialog.show();
            }
        });

        rlContactCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //联系客服
                HttpHelper.post(ApiUrl.getCustomerInfo, new HashMap<>(), tag, new HttpJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jo) {
                        // The response is turned back into a string and parsed into OfficialBean.
                        // Chat opens only when the success flag is set and the content holds a
                        // non-empty EaseMob id. A failed flag shows the server's msg, and a
                        // missing bean or id shows the "no service online" toast.
                        OfficialBean bean = new Gson().fromJson(jo.toString(), OfficialBean.class);
                        if (null != bean) {
                            if (bean.isIsSuccess()) {
                                if (bean.getContent() != null && !TextUtils.isEmpty(bean.getContent().getEaseMobId())) {
                                    goChat(bean.getContent());
                                } else {
                                    showTs("暂无客服在线");
                                }
                            } else {
                                showTs(bean.getMsg());
                            }
                        } else {
                            showTs("暂无客服在线");
                        }
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        // Request failures show the message handed to the callback.
                        showTs(strMsg);
                    }
                });
            }
        });

        rlQddMerchantLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web screen with the back button enabled and the share button
                // disabled.
                ARouter.getInstance()
                        .build("/app/qddBusiness/h5")
                        .withString("url", "https://merchant.example/appfile/about/merchant-level")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }
        });
    }

    /**
     * The empty-id check repeats the caller's guard, so a direct call with an empty id still stops
     * at the toast.
     */
    private void goChat(OfficialBean.ContentDTO item) {
        if (TextUtils.isEmpty(item.getEaseMobId())) {
            showTs("暂无客服在线");
            return;
        }
        Bundle bundle = new Bundle();
        // The agent id is trimmed and lower-cased for both the conversation id and the target id,
        // so the two always match. For example, " Agent01 " becomes "agent01" in both places.
        bundle.putString("conversationId", item.getEaseMobId().trim().toLowerCase());
        // 单聊
        bundle.putInt("chatType", 1);

        // Carries both sides of the chat to the chat screen: the agent's id, avatar and nickname,
        // and the local user's avatar, nickname and IM id read from Utils.
        ExtraBean extraBean = new ExtraBean();
        extraBean.setToHXId(item.getEaseMobId().trim().toLowerCase());
        extraBean.setToHeadUrl(item.getAvatar());
        extraBean.setToNickName(item.getNickName());
        extraBean.setFromHeadUrl(Utils.getUserAvatar());
        extraBean.setFromNickName(Utils.getNickName());
        extraBean.setFromHXId(Utils.getEaseIMId());
        bundle.putSerializable("extra", extraBean);
        bundle.putString("userName", item.getNickName());

        ARouter.getInstance()
                .build("/app/qddBusiness/chat")
                .with(bundle)
                .navigation();
    }

    /**
     * An empty number only shows a toast. Otherwise ACTION_DIAL opens the dialer with the number
     * from a tel: URI filled in, and the user still has to place the call.
     */
    private void CallPhone() {
        if (TextUtils.isEmpty(phone)) {
            showTs("暂无热线电话");
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /**
     * Posts an empty parameter map to the user-detail endpoint. A null parsed bean is ignored
     * without any message, and a success flag with null content leaves the views unchanged.
     */
    private void loadUserData() {
        HttpHelper.post(ApiUrl.getUserDetail, new HashMap<>(), tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                UserDetailBean bean = new Gson().fromJson(jo.toString(), UserDetailBean.class);
                if (null != bean) {
                    if (bean.isSuccess()) {
                        if (bean.getContent() != null) {
                            UserDetailBean.ContentBean item = bean.getContent();
                            // 头像
                            rivMeAvatar.setRadius(28);
                            // The default avatar shows while loading and on load error.
                            Glide.with(context).load(item.getAvatar())
                                    .placeholder(R.mipmap.icon_default_avatar)
                                    .error(R.mipmap.icon_default_avatar)
                                    .into(rivMeAvatar);
                            // 昵称
                            if (TextUtils.isEmpty(item.getUserName())) {
                                // Falls back to the default nickname string when the server's user
                                // name is null or empty.
                                tvMeNickname.setText(getString(R.string.common_nickname));
                            } else {
                                tvMeNickname.setText(item.getUserName());
                            }
                            // 手机号
                            if (TextUtils.isEmpty(item.getTelphone())) {
                                // Visibility is set in both branches because the same view
                                // persists across reloads. A number that disappears on a later
                                // load must hide the text again.
                                tvMePhone.setVisibility(View.GONE);
                            } else {
                                tvMePhone.setVisibility(View.VISIBLE);
                                tvMePhone.setText(item.getTelphone());
                            }
                        }
                    } else {
                        showTs(bean.getMsg());
                    }
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                showTs(strMsg);
            }
        });
    }

    /**
     * Looks up each view field from rootView. The listeners and loadUserData assume all of these
     * lookups found their views.
     */
    private void initView() {
        imgSetting = (ImageView) rootView.findViewById(R.id.img_setting);
        rivMeAvatar = (RoundImageView) rootView.findViewById(R.id.riv_me_avatar);
        tvMeNickname = (TextView) rootView.findViewById(R.id.tv_me_nickname);
        tvMePhone = (TextView) rootView.findViewById(R.id.tv_me_phone);
        rlMyGoods = (RelativeLayout) rootView.findViewById(R.id.rl_my_goods);
        rlContactCustomerService = (RelativeLayout) rootView.findViewById(R.id.rl_contact_customer_service);
        rlHotline = (RelativeLayout) rootView.findViewById(R.id.rl_hotline);
        rlQddMerchantLink = (RelativeLayout) rootView.findViewById(R.id.rl_qdd_merchant_link);
        llMeTop = (LinearLayout) rootView.findViewById(R.id.ll_me_top);
        viewContactCustomerService = rootView.findViewById(R.id.view_contact_customer_service);
    }
}
