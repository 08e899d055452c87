/*
 * Runs a merchant home screen. Each time it becomes visible, or on pull-to-refresh, it fetches the
 * latest merchant record and the user's permission codes. When the account has a merchant, the
 * merchant reply also starts two more requests, for today's figures and for goods counts. The
 * merchant reply sets the review-progress panel and four values (isJoin, status, merchantStatus,
 * isOperation); these are kept in fields for the click handlers and also passed to
 * Utils.setStatus. Permission codes are stored as one comma-terminated string, and most feature
 * tiles call Utils.checkStatus and then search that string before routing through ARouter.
 */
package com.renrevik.business.main.home;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.EaseUtils;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseFragment;
import com.renrevik.business.main.base.bean.MainTab;
import com.renrevik.business.main.base.bean.MerchantLastBean;
import com.renrevik.business.main.base.bean.PermissionBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.dialog.CommonOkDialog;
import com.renrevik.business.main.base.dialog.CommonOneBtnDialog;
import com.renrevik.business.main.base.dialog.CommonTwoBtnClickDialog;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.DisplayUtil;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.MyHeaderView;
import com.renrevik.business.main.sign.ui.LoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Has no presenter. Every request goes straight through HttpHelper with the fragment's tag, and
 * each callback updates the views itself.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Bar behind the status bar. changeViewBar paints it blue and sets its height to the status
     * bar height.
     */
    private RelativeLayout rlViewBar;
    //该授权的tag码
    public static int requestCode = 1002;
    /**
     * Shows the merchant name, cut to 12 characters. A tap on it opens store selection or the join
     * flow, depending on isJoin and status.
     */
    private TextView tvMerchantName;
    private ImageView imgHomeMsg;
    //审核进度进行时
    private LinearLayout llReviewProgress;
    private ImageView imgReviewProgressOne;
    private View viewReviewProgressOne;
    private ImageView imgReviewProgressTwo;
    /**
     * Label under review step two. Status 0 shows the to-be-completed text in grey; statuses 1 and
     * 3 show the complete text in red.
     */
    private TextView tvFillInInfoStatus;
    private View viewReviewProgressTwo;
    private ImageView imgReviewProgressThree;
    private TextView tvFindingsOfAudit;
    /**
     * Edit-data link. It is enabled for status 0, status 3 and a missing status block, and
     * disabled during review. Its click handler checks the enabled flag again.
     */
    private TextView tvToEditData;
    //独立码核销
    private LinearLayout llCodeInputWriteOff;
    private LinearLayout llCodeScanningWriteOff;
    private LinearLayout llWriteOffRecord;
    //常用功能
    private LinearLayout llMerchantSettlement;
    private LinearLayout llStoreManagement;
    private LinearLayout llCommodityManagement;
    private LinearLayout llMyAssets;
    //今日概览
    private TextView tvTodayOverview;
    /**
     * Today's figures, filled only by loadTodayData. Accounts without a merchant never request
     * them, so these views keep whatever they last showed.
     */
    private TextView tvNumberOfOrders;
    private TextView tvPaymentAmount;
    private TextView tvNumberOfVisitors;
    //状态栏下面的
    private View viewBar;
    //审核未通过的原因
    private LinearLayout llFindingsOfAudit;
    //是否已加入
    private boolean isJoin = false;
    //是否开店
    private boolean isOperation = false;
    //门店状态
    private int merchantStatus = 1;
    private boolean isGoing = false;
    //状态值(商家状态) 0-待完善信息 1-审核中 3-拒绝通过
    private int status = 0;
    //是否被隐藏
    private boolean isHidden = false;
    /**
     * Pull-to-refresh container. Its spinner is stopped only when httpCount equals httpAllCount.
     */
    private SmartRefreshLayout srlHome;
    private MyHeaderView mhvHome;
    //审核失败的原因
    private String refuseReason;
    private LinearLayout llClueManager;
    private ImageView imgGoGoodsList;
    /**
     * Goods counts by audit result (passed, refused, draft), filled by loadGoodsCountData.
     */
    private TextView tvNumberOfGoodsPass;
    private TextView tvNumberOfGoodsRefuse;
    private TextView tvNumberOfGoodsDraft;
    private LinearLayout llPublishGoods;
    //接口
    private int httpCount = 0;
    /**
     * Number of requests counted per refresh: loadData and loadUserPermission. loadTodayData and
     * loadGoodsCountData never touch httpCount, so the spinner can stop before their numbers
     * arrive.
     */
    private int httpAllCount = 2;
    //是否冻结了
    private boolean isFreeze = false;
    private Disposable subscribe;


    @Override
    public int getLayoutId() {
        return R.layout.main_fm_home;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Binds the views first, then styles the bar and wires the listeners, because both of those
     * steps use the bound fields. No data is loaded here; the first load comes from onResume.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initView();

        changeViewBar();

        srlHome.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset to zero so each of the two requests below adds one. The spinner then stops
                // after the second reply, whichever arrives last. Success and error both count, so
                // a failed request still ends the refresh.
                httpCount = 0;
                loadData();
                loadUserPermission();
            }
        });

        initListener();
    }

    /**
     * Makes the status bar transparent with light icons over a blue bar of status-bar height, so
     * the header content starts just below the system icons. Nothing is styled when view_bar is
     * missing from the inflated layout.
     */
    public void changeViewBar() {
        //获取状态栏高度
        if (viewBar != null) {
            ImmersionBar.with(context)
                    .transparentStatusBar()
                    .statusBarDarkFont(false)
                    .navigationBarColor(R.color.white)
                    .init();
            rlViewBar.setBackgroundColor(getResources().getColor(R.color.color_027aff));


            // The cast requires the parent of rl_view_bar to be a LinearLayout; any other parent
            // throws ClassCastException here.
            LinearLayout.LayoutParams relParams = (LinearLayout.LayoutParams) rlViewBar.getLayoutParams();
            relParams.height = DisplayUtil.getStatusBarHeight(context);

        }
    }

    /**
     * 获取最新商户信息
     */
    private void loadData() {
        // Sent with an empty body. The reply sets the name, the status panel, the stored flags and
        // the follow-up requests. A reply with null content only counts toward the refresh.
        HashMap<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.latestMerchantInfo, map, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject responseJson) {
                // Counted before parsing, so the spinner still stops when the reply is
                // unsuccessful or has no content.
                httpCount++;
                if (httpCount == httpAllCount) {
                    srlHome.finishRefresh(true);
                }
                MerchantLastBean merchantLastBean = new Gson().fromJson(responseJson.toString(), MerchantLastBean.class);
                // Gson builds the bean from the whole reply. If isSuccess is false, the server
                // message is shown in the final else branch.
                if (merchantLastBean.isSuccess()) {
                    if (merchantLastBean.getContent() != null) {
                        MerchantLastBean.ContentBean content = merchantLastBean.getContent();
                        if (TextUtils.isEmpty(content.getMerchantName())) {
                            // An empty or null name falls back to the default nickname string, and
                            // no arrow drawable is added.
                            tvMerchantName.setText(getString(R.string.common_nickname));
                        } else {
                            StringBuilder nameBuilder = new StringBuilder();
                            // Names longer than 12 characters are cut. A 15-character name shows
                            // its first 12 characters plus three dots; a name of exactly 12
                            // characters is shown whole.
                            if (content.getMerchantName().length() > 12) {
                                nameBuilder.append(content.getMerchantName().substring(0, 12));
                                nameBuilder.append("...");
                            } else {
                                nameBuilder.append(content.getMerchantName());
                            }
                            tvMerchantName.setText(nameBuilder.toString());
                            // setCompoundDrawables draws nothing for a drawable without bounds, so
                            // the bounds are first set to the drawable's own minimum size.
                            Drawable rightDrawable = getResources().getDrawable(R.mipmap.icon_home_title_right);
                            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                            tvMerchantName.setCompoundDrawables(null, null, rightDrawable, null);
                        }
                        Utils.setFirstCategory(content.getFirstCategory());
                        Utils.setHaveMerchant(content.isHasMerchant());
                        // These two requests are issued only from here, once per successful reply
                        // that reports a merchant.
                        if (content.isHasMerchant()) {
                            loadTodayData();
                            loadGoodsCountData();
                        }
                        if (content.getBusinessStatusInfo() != null) {
                            MerchantLastBean.ContentBean.BusinessStatusInfoDTO businessStatusInfo = content.getBusinessStatusInfo();
                            // This approveStatus comes from the status block, not from
                            // content.getApproveStatus(), which is read later. It selects one of
                            // five panel states. A value outside 0 to 4 matches no case and leaves
                            // every flag and view as it was.
                            int approveStatus = businessStatusInfo.getApproveStatus();
                            switch (approveStatus) {
                                // Waiting for data: step two in progress, step three empty,
                                // editing enabled, reason row disabled, status 0.
                                case 0:
                                    isFreeze = false;
                                    //待完善
                                    llReviewProgress.setVisibility(View.VISIBLE);
                                    imgReviewProgressTwo.setImageResource(R.mipmap.icon_red_ing);
                                    tvFillInInfoStatus.setText(getString(R.string.to_be_completed));
                                    tvFillInInfoStatus.setTextColor(getResources().getColor(R.color.color_66));
                                    viewReviewProgressTwo.setBackgroundColor(getResources().getColor(R.color.color_bb));
                                    imgReviewProgressThree.setImageResource(R.mipmap.icon_circle);
                                    tvFindingsOfAudit.setVisibility(View.GONE);
                                    tvToEditData.setEnabled(true);
                                    llFindingsOfAudit.setEnabled(false);
                                    isJoin = false;
                                    status = 0;
                                    break;
                                // Under review: step two ticked in red, step three in progress,
                                // editing and the reason row disabled, status 1.
                                case 1:
                                    isFreeze = false;
                                    //审核中
                                    llReviewProgress.setVisibility(View.VISIBLE);
                                    imgReviewProgressTwo.setImageResource(R.mipmap.icon_red_hook);
                                    tvFillInInfoStatus.setText(getString(R.string.complete));
                                    tvFillInInfoStatus.setTextColor(getResources().getColor(R.color.color_ff3333));
                                    viewReviewProgressTwo.setBackgroundColor(getResources().getColor(R.color.color_ff3333));
                                    imgReviewProgressThree.setImageResource(R.mipmap.icon_red_ing);
                                    tvFindingsOfAudit.setVisibility(View.VISIBLE);
                                    tvFindingsOfAudit.setText(getString(R.string.audit_ing));
                                    tvToEditData.setEnabled(false);
                                    llFindingsOfAudit.setEnabled(false);
                                    isJoin = false;
                                    status = 1;
                                    break;
                                // Settled: the whole progress panel is hidden and isJoin becomes
                                // true. status is not written here, so it keeps its previous
                                // value.
                                case 2:
                                    isFreeze = false;
                                    //已入驻
                                    llReviewProgress.setVisibility(View.GONE);
                                    //可进行申请
                                    llFindingsOfAudit.setEnabled(false);
                                    isJoin = true;
                                    break;
                                // Rejected: like case 1, but step three shows a cross, editing is
                                // enabled again and the reason row is enabled. The reason is saved
                                // in the refuseReason field for that row's dialog.
                                case 3:
                                    isFreeze = false;
                                    //拒绝申请
                                    refuseReason = businessStatusInfo.getRefuseReason();
                                    llReviewProgress.setVisibility(View.VISIBLE);
                                    imgReviewProgressTwo.setImageResource(R.mipmap.icon_red_hook);
                                    tvFillInInfoStatus.setText(getString(R.string.complete));
                                    tvFillInInfoStatus.setTextColor(getResources().getColor(R.color.color_ff3333));
                                    viewReviewProgressTwo.setBackgroundColor(getResources().getColor(R.color.color_ff3333));
                                    imgReviewProgressThree.setImageResource(R.mipmap.icon_red_fork);
                                    tvFindingsOfAudit.setVisibility(View.VISIBLE);
                                    tvFindingsOfAudit.setText(getString(R.string.audit_reject));
                                    tvToEditData.setEnabled(true);
                                    llFindingsOfAudit.setEnabled(true);
                                    isJoin = false;
                                    status = 3;
                                    break;
                                case 4:
                                    // Frozen: isFreeze skips the isOperation switch below, and a
                                    // dialog signs the user out.
                                    isFreeze=true;
                                    // This local variable shadows the field, so a freeze does not
                                    // change the reason shown by llFindingsOfAudit.
                                    String refuseReason = businessStatusInfo.getRefuseReason();
                                  CommonTwoBtnClickDialog  commonTwoBtnClickDialog = new CommonTwoBtnClickDialog(context,"您的账号已被冻结，如有疑问请联系所属招商。\n冻结原因："+refuseReason, getString(R.string.sure), getString(R.string.cancel));
                                    // Both buttons run the same sign-out, so either choice leaves
                                    // the account.
                                    commonTwoBtnClickDialog.setOnAgreeClickListener(new CommonTwoBtnClickDialog.OnAgreeClickListener() {
                                        @Override
                                        public void onClick() {
                                            // When an IM id is stored, sign-out goes through
                                            // EaseUtils.loginOutMI. Otherwise the local session is
                                            // cleared, the login route is opened and every
                                            // activity except LoginActivity.instance is finished.
                                            if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                                                EaseUtils.loginOutMI();
                                            } else {
                                                Utils.outClear();
                                                ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                                                AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                                            }
                                        }

                                        @Override
                                        public void onCancelClick() {
                                            if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                                                EaseUtils.loginOutMI();
                                            } else {
                                                Utils.outClear();
                                                ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                                                AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                                            }
                                        }
                                    });
                                    commonTwoBtnClickDialog.show();
                                    break;
                            }
                        } else {
                            //待完善
                            llReviewProgress.setVisibility(View.VISIBLE);
                            // A missing status block gets the same panel as case 0, except that
                            // status is not reset and keeps its previous value.
                            imgReviewProgressTwo.setImageResource(R.mipmap.icon_red_ing);
                            tvFillInInfoStatus.setText(getString(R.string.to_be_completed));
                            tvFillInInfoStatus.setTextColor(getResources().getColor(R.color.color_66));
                            viewReviewProgressTwo.setBackgroundColor(getResources().getColor(R.color.color_bb));
                            imgReviewProgressThree.setImageResource(R.mipmap.icon_circle);
                            tvFindingsOfAudit.setVisibility(View.GONE);
                            tvToEditData.setEnabled(true);
                            llFindingsOfAudit.setEnabled(false);
                            isJoin = false;
                            isFreeze = false;
                        }

                        // merchantStatus comes from content itself, separate from the status-block
                        // value used above. Example: merchantStatus 1 with isExistActive true
                        // gives isOperation true; 1 with false gives false; 2 always gives true.
                        merchantStatus = content.getApproveStatus();
                        // While frozen, isOperation keeps its previous value. A merchantStatus
                        // outside 0 to 4 also leaves it unchanged.
                        if (!isFreeze) {
                            switch (merchantStatus) {
                                case 0:
                                case 1:
                                    //为0或者1时判断是不是有活动
                                    if (content.isExistActive()) {
                                        isOperation = true;
                                    } else {
                                        isOperation = false;
                                    }
                                    break;
                                case 2:
                                    isOperation = true;
                                    break;
                                case 3:
                                case 4:
                                    isOperation = false;
                                    break;
                            }
                        }
                        // The merchant flag was set from content.isHasMerchant() earlier in this
                        // callback. A settled account whose content reports no merchant is sent to
                        // pick one.
                        if (!Utils.getHaveMerchant() && isJoin) {
                            ARouter.getInstance().build("/app/qddBusiness/selectMerchant").navigation();
                        }
                        // All four values are handed over together after both switches, including
                        // any that a case left unchanged.
                        Utils.setStatus(isJoin, isOperation, status, merchantStatus);
                    }
                } else {
                    // Unsuccessful reply: only the server message is shown, and the fields and
                    // views stay as they were.
                    showTs(merchantLastBean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // An error still counts toward httpAllCount, so the refresh indicator does not
                // stay up.
                httpCount++;
                if (httpCount == httpAllCount) {
                    srlHome.finishRefresh(true);
                }
                showTs(msg);
            }
        });
    }


    /**
     * Fetches today's order count, payment amount and visitor count. It is started only by a
     * successful loadData that reports a merchant, and it is not part of the httpCount tally.
     */
    private void loadTodayData() {
        HashMap<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.realTimeData, map, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject responseJson) {
                TodayDataBean todayDataBean = new Gson().fromJson(responseJson.toString(), TodayDataBean.class);
                if (todayDataBean.isSuccess()) {
                    if (todayDataBean.getContent() != null) {
                        TodayDataBean.ContentBean content = todayDataBean.getContent();
                        // Values go into the views as returned. An unsuccessful reply shows its
                        // message and leaves the old numbers.
                        tvNumberOfOrders.setText(content.getPayNum());
                        tvPaymentAmount.setText(content.getPayAmount());
                        tvNumberOfVisitors.setText(content.getVisitPersonNum());

                    }
                } else {
                    showTs(todayDataBean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }


    /**
     * Fetches goods counts by audit state. Like loadTodayData, it runs only after loadData finds a
     * merchant, and it does not count toward the refresh.
     */
    private void loadGoodsCountData() {
        HashMap<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.getMerchantGoodsCount, map, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject responseJson) {
                GoodsCountBean goodsCountBean = new Gson().fromJson(responseJson.toString(), GoodsCountBean.class);
                // isIsSuccess is this bean's success getter. Null content leaves the three counts
                // unchanged.
                if (goodsCountBean.isIsSuccess()) {
                    if (goodsCountBean.getContent() != null) {
                        GoodsCountBean.ContentDTO content = goodsCountBean.getContent();
                        tvNumberOfGoodsPass.setText(content.getAuditPassCount());
                        tvNumberOfGoodsRefuse.setText(content.getAuditRefuseCount());
                        tvNumberOfGoodsDraft.setText(content.getDraftCount());

                    }
                } else {
                    showTs(goodsCountBean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * 获取权限
     */
    private void loadUserPermission() {
        // Fetches the current user's permission codes. Like loadData, it counts toward the
        // refresh.
        HashMap<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.getUserPermission, map, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject responseJson) {
                httpCount++;
                if (httpCount == httpAllCount) {
                    srlHome.finishRefresh(true);
                }
                PermissionBean permissionBean = new Gson().fromJson(responseJson.toString(), PermissionBean.class);
                if (permissionBean != null) {
                    if (permissionBean.isIsSuccess()) {
                        if (permissionBean.getContent() != null) {
                            List<String> stringList = permissionBean.getContent();
                            // Each code is followed by a comma. For example,
                            // [couponCode:verification] becomes "couponCode:verification,", which
                            // does not contain "couponCode,", so the handlers can tell whole codes
                            // apart by searching for code plus comma.
                            StringBuilder builder = new StringBuilder();
                            for (String string : stringList) {
                                builder.append(string);
                                builder.append(",");
                            }
                            // Null content skips this call, so the previously stored permissions
                            // stay in effect. An empty list stores an empty string, and every
                            // permission check then fails.
                            Utils.setPermissions(builder.toString());
                        }
                    } else {
                        showTs(permissionBean.getMsg());
                    }

                }
            }

            @Override
            public void onError(int code, String msg) {
                httpCount++;
                if (httpCount == httpAllCount) {
                    srlHome.finishRefresh(true);
                }
                showTs(msg);
            }
        });
    }


    /**
     * Registers the click handlers. At click time they read isJoin, status and refuseReason as
     * loadData last left them, along with the status and permissions stored in Utils.
     */
    private void initListener() {
        //选择门店
        tvMerchantName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settled accounts open store selection with from=1. Otherwise status 0 or 3 shows
                // a join prompt, status 1 shows a review toast, and any other status does nothing.
                if (isJoin) {
                    ARouter.getInstance().build("/app/qddBusiness/selectMerchant").withInt("from", 1).navigation();
                } else {
                    if (status == 0 || status == 3) {
                        CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.join_tip), getString(R.string.go_to_join), getString(R.string.cancel));
                        dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                            @Override
                            public void onClick() {
                                //去加入
                                ARouter.getInstance().build("/app/qddBusiness/settledType").navigation();
                            }
                        });
                        dialog.show();
                    } else if (status == 1) {
                        showTs("您的资料正在审核中，请耐心等待");
                    }
                }
            }
        });

        //消息事件
        imgHomeMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Instead of opening a screen, the tap posts a sticky MainTab(1) event on the
                // default RxBus.
                RxBus.getDefault().postSticky(new MainTab(1));
            }
        });

        //审核失败
        llFindingsOfAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is enabled only in the rejected case, so the dialog shows the
                // refuseReason saved there. Its button handler does nothing more.
                if (v.isEnabled()) {
                    CommonOneBtnDialog dialog = new CommonOneBtnDialog(context
                            , refuseReason
                            , R.mipmap.icon_error, getString(R.string.ok));
                    dialog.setOnAgreeClickListener(new CommonOneBtnDialog.OnAgreeClickListener() {


                        @Override
                        public void onClick() {

                        }
                    });

                    dialog.show();
                }
            }
        });

        //编辑资料
        tvToEditData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enabled state set by loadData decides whether the tap opens the
                // settlement-type screen.
                if (view.isEnabled()) {
                    ARouter.getInstance().build("/app/qddBusiness/settledType").navigation();
                }
            }
        });


        //商户入驻
        llMerchantSettlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the name tap, status 0 or 3 goes straight to the settlement-type screen
                // without a prompt. Settled accounts get a toast instead.
                if (isJoin) {
                    showTs("您已是示例平台商家");
                } else if (status == 0 || status == 3) {
                    ARouter.getInstance().build("/app/qddBusiness/settledType").navigation();
                } else if (status == 1) {
                    showTs("您的资料正在审核中，请耐心等待");
                }


            }
        });

        llCommodityManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pattern shared by the gated tiles below: Utils.checkStatus first, then a search
                // for the comma-terminated permission code. When checkStatus returns false,
                // nothing else happens in the handler.
                if(Utils.checkStatus(context)){
                    if(Utils.getPermissions().contains("goods:goodsManage,")) {
                        ARouter.getInstance().build("/app/qddBusiness/goodsManage").navigation();
                    }else {
                        ToastUtils.show("您暂无权限，请联系店铺管理员");
                    }
                }

            }
        });

        imgGoGoodsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.checkStatus(context)) {
                    if (Utils.getPermissions().contains("goods:goodsManage,")) {
                        ARouter.getInstance().build("/app/qddBusiness/goodsManage").navigation();
                    } else {
                        ToastUtils.show("您暂无权限，请联系店铺管理员");
                    }
                }
            }
        });

        llPublishGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.checkStatus(context)){
                    if (Utils.getPermissions().contains("goods:addGoods,")) {
                        // Opens the H5 bridge at the goods page in add mode. Only the back button
                        // is shown: no share button, progress bar or title.
                        ARouter
                                .getInstance()
                                .build("/app/qddBusiness/h5/bridge")
                                .withString("url", "https://em.example/appfile/goods/bridge")
                                .withBoolean("isShowBackBtn", true)
                                .withBoolean("isShowShareBtn", false)
                                .withBoolean("isShowProgressbar", false)
                                .withBoolean("isShowTitle", false)
                                .withString("editType", "add")
                                .navigation();

                    }else {
                        showTs("您暂无权限，请联系店铺管理员");
                    }
                }

            }
        });


        llClueManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.checkStatus(context)) {
                    if (Utils.getPermissions().contains("cluesList,")) {
                        // Same H5 bridge, opened at the clues page with clueBackType 1.
                        ARouter
                                .getInstance()
                                .build("/app/qddBusiness/h5/bridge")
                                .withString("url", "https://em.example/openAccount/cluesEnter")
                                .withBoolean("isShowBackBtn", true)
                                .withBoolean("isShowShareBtn", false)
                                .withBoolean("isShowProgressbar", false)
                                .withBoolean("isShowTitle", false)
                                .withInt("clueBackType", 1)
                                .navigation();
                    } else {
                        ToastUtils.show("您暂无权限，请联系店铺管理员");
                    }
                }
            }
        });

        //我的资产
        llMyAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTs("更多功能陆续开放中...");
            }
        });
        //独立码输入核销
        llCodeInputWriteOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.checkStatus(context)) {
                    if (Utils.getPermissions().contains("couponCode:verification,")) {
                        ARouter.getInstance().build("/app/qddBusiness/codeVerification").navigation();
                    } else {
                        ToastUtils.show("您暂无权限，请联系店铺管理员");
                    }
                }
            }
        });

        //扫一扫核销
        llCodeScanningWriteOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.checkStatus(context)) {
                    if (Utils.getPermissions().contains("couponCode:verification,")) {
                        // The camera permission is requested only after both checks pass. The
                        // scanner opens once it is granted; a denial shows a toast.
                        XXPermissions.with(context)
                                .permission(Manifest.permission.CAMERA)
                                .request(new OnPermissionCallback() {

                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        ARouter.getInstance().build("/app/qddBusiness/scanCodeVerification").navigation();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        ToastUtils.show("没有相机权限，请打开后重试");
                                    }
                                });
                    }else {
                        ToastUtils.show("您暂无权限，请联系店铺管理员");
                    }
                }
            }
        });

        //核销记录
        llWriteOffRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.checkStatus(context)) {
                    // Needs the bare "couponCode," entry, which a stored
                    // "couponCode:verification," does not satisfy.
                    if (Utils.getPermissions().contains("couponCode,")) {
                        ARouter.getInstance().build("/app/qddBusiness/writeOffRecord").navigation();
                    }else {
                        ToastUtils.show("您暂无权限，请联系店铺管理员");
                    }
                }
            }
        });

        //门店管理
        llStoreManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTs("更多功能陆续开放中...");
            }
        });

        // Explains the overview figures in a dialog. No status or permission check applies.
        tvTodayOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonOkDialog dialog = new CommonOkDialog(context, getString(R.string.today_overview_content), getString(R.string.ok));
                dialog.setOnAgreeClickListener(new CommonOkDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Reloads merchant data and permissions on every resume while the fragment is visible. A
     * hidden fragment waits for onHiddenChanged instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            loadData();
            loadUserPermission();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden is stored before the check so that a later onResume sees the current
        // visibility. Showing the fragment again starts the same two requests.
        isHidden = hidden;
        if (!isHidden) {
            loadData();
            loadUserPermission();
        }
    }

    /**
     * Looks up every view from rootView. The later methods assume these fields are set, so this
     * must be the first call in initData. Each cast must match the widget type in main_fm_home.
     */
    private void initView() {
        viewBar = rootView.findViewById(R.id.view_bar);
        tvMerchantName = (TextView) rootView.findViewById(R.id.tv_merchant_name);
        imgHomeMsg = (ImageView) rootView.findViewById(R.id.img_home_msg);

        llReviewProgress = (LinearLayout) rootView.findViewById(R.id.ll_review_progress);
        imgReviewProgressOne = (ImageView) rootView.findViewById(R.id.img_review_progress_one);
        viewReviewProgressOne = rootView.findViewById(R.id.view_review_progress_one);
        imgReviewProgressTwo = (ImageView) rootView.findViewById(R.id.img_review_progress_two);
        tvFillInInfoStatus = (TextView) rootView.findViewById(R.id.tv_fill_in_info_status);
        viewReviewProgressTwo = rootView.findViewById(R.id.view_review_progress_two);
        imgReviewProgressThree = (ImageView) rootView.findViewById(R.id.img_review_progress_three);
        tvFindingsOfAudit = (TextView) rootView.findViewById(R.id.tv_findings_of_audit);
        tvToEditData = (TextView) rootView.findViewById(R.id.tv_to_edit_data);

        llCodeInputWriteOff = (LinearLayout) rootView.findViewById(R.id.ll_code_input_write_off);
        llCodeScanningWriteOff = (LinearLayout) rootView.findViewById(R.id.ll_code_scanning_write_off);
        llWriteOffRecord = (LinearLayout) rootView.findViewById(R.id.ll_write_off_record);

        llMerchantSettlement = (LinearLayout) rootView.findViewById(R.id.ll_merchant_settlement);
        llStoreManagement = (LinearLayout) rootView.findViewById(R.id.ll_store_management);
        llCommodityManagement = (LinearLayout) rootView.findViewById(R.id.ll_commodity_management);
        llMyAssets = (LinearLayout) rootView.findViewById(R.id.ll_my_assets);

        tvTodayOverview = (TextView) rootView.findViewById(R.id.tv_today_overview);
        tvNumberOfOrders = (TextView) rootView.findViewById(R.id.tv_number_of_orders);
        tvPaymentAmount = (TextView) rootView.findViewById(R.id.tv_payment_amount);
        tvNumberOfVisitors = (TextView) rootView.findViewById(R.id.tv_number_of_visitors);
        rlViewBar = (RelativeLayout) rootView.findViewById(R.id.rl_view_bar);
        llFindingsOfAudit = (LinearLayout) rootView.findViewById(R.id.ll_findings_of_audit);
        srlHome = (SmartRefreshLayout) rootView.findViewById(R.id.srl_home);
        mhvHome = (MyHeaderView) rootView.findViewById(R.id.mhv_home);
        llClueManager = (LinearLayout) rootView.findViewById(R.id.ll_clue_manager);
        imgGoGoodsList = (ImageView) rootView.findViewById(R.id.img_go_goods_list);
        tvNumberOfGoodsPass = (TextView) rootView.findViewById(R.id.tv_number_of_goods_pass);
        tvNumberOfGoodsRefuse = (TextView) rootView.findViewById(R.id.tv_number_of_goods_refuse);
        tvNumberOfGoodsDraft = (TextView) rootView.findViewById(R.id.tv_number_of_goods_draft);
        llPublishGoods = (LinearLayout) rootView.findViewById(R.id.ll_publish_goods);
    }
}
