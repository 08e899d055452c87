/*
 * Shows the messages tab: a notification-permission banner, system and order message entries, and
 * an embedded IM conversation list. initData binds the views, sets up the list and subscribes to
 * ChatList events on RxBus, so returning from ChatActivity refreshes the list; onDestroy removes
 * the subscription. Each resume and each unhide reloads the agency-operation flag, which swaps the
 * list for a notice, and then either routes to merchant selection or runs a status check. isClose
 * keeps a dismissed banner hidden, and isHidden suppresses the routing on resume while the tab is
 * hidden.
 */
package com.renrevik.business.main.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.hyphenate.easeui.model.ExtraBean;
import com.hyphenate.easeui.modules.conversation.EaseConversationListFragment;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseFragment;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bus.ChatList;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.DisplayUtil;
import com.renrevik.business.main.base.utils.NotificationUtils;
import com.renrevik.business.main.base.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 消息
 */
public class MsgFragment extends BaseFragment {
    private TextView tvMsgAllRead;
    private View viewBar;
    private FrameLayout flMsg;
    private RelativeLayout rlViewBar;
    private LinearLayout llNotifyOpen, llMsgSystem, llOrderSystem;
    private TextView tvOpenNotify, tvAgencyOperations;
    private ImageView imgDelNotify;
    /**
     * Mirrors the last onHiddenChanged value; while it is true, onResume skips the merchant
     * routing.
     */
    private boolean isHidden = false;
    /**
     * Set once the banner's close icon is tapped. After that, onResume no longer re-shows the
     * banner.
     */
    private boolean isClose = false;
    /**
     * The ChatList subscription, registered with RxSubscriptions and removed in onDestroy.
     */
    private Disposable subscribe;
    private EaseConversationListFragment conversationListFragment;
    private CommonTwoBtnDialog commonTwoBtnDialog;

    @Override
    public int getLayoutId() {
        return R.layout.main_fm_msg;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        changeViewBar();
        // Shows the banner only while notifications are disabled.
        if (NotificationUtils.isNotificationEnabled(context)) {
            llNotifyOpen.setVisibility(View.GONE);
        } else {
            llNotifyOpen.setVisibility(View.VISIBLE);
        }
        initFragment();
        // initFragment must run first, so that conversationListFragment is non-null when an event
        // arrives. Each ChatList event refreshes the list.
        subscribe = RxBus.getDefault()
                .toObservable(ChatList.class)
                .subscribe(new Consumer<ChatList>() {
                    @Override
                    public void accept(ChatList chatList) throws Exception {
                        conversationListFragment.onRefresh();
                    }
                });
        RxSubscriptions.add(subscribe);
        initListener();
    }

    public void changeViewBar() {
        if (viewBar != null) {

            ImmersionBar.with(context).
                    transparentStatusBar().//透明状态栏，不写默认透明色
                    statusBarDarkFont(true).//状态栏字体是深色，不写默认为亮色
                    navigationBarColor(R.color.white).//导航栏颜色，不写默认为黑色
                    init();

            rlViewBar.setBackgroundColor(getResources().getColor(R.color.white));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlViewBar.getLayoutParams();
            params.height = DisplayUtil.getStatusBarHeight(context);
        }
    }

    private void initFragment() {
        // The list's item clicks open a chat through ARouter, and its delete clicks ask for
        // confirmation first.
        conversationListFragment = new EaseConversationListFragment();
        conversationListFragment.setOnItemClickListener(new EaseConversationListFragment.onItemClick() {
            @Override
            public void click(String conversationId, int chatType, String nameTo, String headImgUrlTo) {
                Bundle bundle = new Bundle();
                // The id is trimmed and lower-cased for both the bundle and the ExtraBean; for
                // example, " UserA " becomes "usera". The bean carries the peer's id, avatar and
                // name, plus this user's IM id, nickname and stored avatar path appended to a
                // fixed host.
                bundle.putString("conversationId", conversationId.trim().toLowerCase());
                bundle.putInt("chatType", chatType);

                ExtraBean extraBean = new ExtraBean();
                extraBean.setToHXId(conversationId.trim().toLowerCase());
                extraBean.setToHeadUrl(headImgUrlTo);
                extraBean.setToNickName(nameTo);
                extraBean.setFromHeadUrl("https://res.vendorapp.example/" + Utils.getUserAvatar());
                extraBean.setFromNickName(Utils.getNickName());
                extraBean.setFromHXId(Utils.getEaseIMId());

                bundle.putSerializable("extra", extraBean);
                // ChatActivity reads userName for its title and passes the whole bundle on to its
                // chat fragment.
                bundle.putString("userName", nameTo);
                ARouter.getInstance().build("/app/qddBusiness/chat")
                        .with(bundle)
                        .navigation();
            }

            @Override
            public void delClick(int position, EaseConversationInfo easeConversationInfo) {
                CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.del_dialog), getString(R.string.sure), getString(R.string.cancel));
                dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        // Deletion runs only after confirmation, and the list is refreshed right
                        // away so the removed row disappears.
                        conversationListFragment.conversationListLayout.deleteConversation(position, easeConversationInfo);
                        conversationListFragment.conversationListLayout.refreshList();
                    }
                });
                dialog.show();
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Skips the add when the fragment is already attached.
        if (!conversationListFragment.isAdded()) {
            transaction.add(R.id.fl_msg, conversationListFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initListener() {
        tvOpenNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtils.gotoSet(context);
            }
        });
        llMsgSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.checkStatus gates the navigation; when it returns false, the tap does
                // nothing here.
                if (Utils.checkStatus(context)) {
                    ARouter.getInstance().build("/app/qddBusiness/systemMsg").navigation();
                }
            }
        });
        llOrderSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkStatus(context)) {
                    ARouter.getInstance().build("/app/qddBusiness/orderMsg").navigation();
                }
            }
        });
        imgDelNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From now on onResume leaves the banner hidden, even if notifications are still
                // off.
                isClose = true;
                llNotifyOpen.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts with the fixed tag isHasAgentOperate. On success the flag is saved through Utils and
     * read back: true hides the conversation list and shows the agency notice, false shows the
     * list and refreshes it. A failed envelope changes nothing, and a network error is toasted.
     */
    private void loadHasAgentOperate() {
        Map<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.isHasAgentOperate, map, "isHasAgentOperate", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                BaseResponse baseResponse = new Gson().fromJson(content.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    boolean isAgentOperate = (Boolean) baseResponse.getContent();
                    Utils.setIsAgentOperate(isAgentOperate);
                    if (Utils.getIsAgentOperate()) {
                        tvAgencyOperations.setVisibility(View.VISIBLE);
                        flMsg.setVisibility(View.GONE);
                    } else {
                        tvAgencyOperations.setVisibility(View.GONE);
                        flMsg.setVisibility(View.VISIBLE);
                        // The check guards the refresh in case the list fragment has not been
                        // created yet.
                        if (conversationListFragment != null) {
                            conversationListFragment.onRefresh();
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a change in the agency flag shows without recreating the
        // tab.
        loadHasAgentOperate();

        if (!isClose) {
            if (NotificationUtils.isNotificationEnabled(context)) {
                llNotifyOpen.setVisibility(View.GONE);
            } else {
                llNotifyOpen.setVisibility(View.VISIBLE);
            }
        }
        // Routing happens only while the tab is visible. A user who has joined but has no merchant
        // is sent to merchant selection; everyone else goes through Utils.checkStatus.
        if (!isHidden) {
            if (!Utils.getHaveMerchant() && Utils.getIsJoin()) {
                ARouter.getInstance().build("/app/qddBusiness/selectMerchant").navigation();
            } else {
                Utils.checkStatus(context);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.isHidden = hidden;
        // Becoming visible repeats the resume work except the banner update.
        if (!isHidden) {
            loadHasAgentOperate();
            if (!Utils.getHaveMerchant() && Utils.getIsJoin()) {
                ARouter.getInstance().build("/app/qddBusiness/selectMerchant").navigation();
            } else {
                Utils.checkStatus(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when initData never ran, so nothing was subscribed.
        if (subscribe != null) {
            RxSubscriptions.remove(subscribe);
        }
    }

    /**
     * Looks the views up in rootView, so it must run after that view has been inflated.
     */
    private void initView() {
        viewBar = rootView.findViewById(R.id.view_bar);
        tvMsgAllRead = (TextView) rootView.findViewById(R.id.tv_msg_all_read);
        flMsg = (FrameLayout) rootView.findViewById(R.id.fl_msg);
        rlViewBar = (RelativeLayout) rootView.findViewById(R.id.rl_view_bar);
        llNotifyOpen = (LinearLayout) rootView.findViewById(R.id.ll_notify_open);
        tvOpenNotify = (TextView) rootView.findViewById(R.id.tv_open_notify);
        imgDelNotify = (ImageView) rootView.findViewById(R.id.img_del_notify);
        llMsgSystem = (LinearLayout) rootView.findViewById(R.id.ll_msg_system);
        llOrderSystem = (LinearLayout) rootView.findViewById(R.id.ll_order_system);
        tvAgencyOperations = (TextView) rootView.findViewById(R.id.tv_agency_operations);
    }
}
