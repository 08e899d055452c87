/*
 * Gates app start-up behind a consent dialog, then starts push and chat services and routes the
 * user to login, a web page or the main screen. onCreate picks the dialog from three stored flags.
 * Agreeing, or having agreed on an earlier launch, calls next(). After one second next() records
 * consent, runs the held-back initialisation and chooses a route. For logged-in users,
 * loadLastMerchantData maps the server's latest merchant state to a screen and fires
 * loadHasAgentOperate alongside. A TokenBean subscription lives as long as the activity and is
 * removed in onDestroy, along with the pending delayed message and any open dialog.
 */
package com.renrevik.business.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.provider.EaseSettingsProvider;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.MerchantLastBean;
import com.renrevik.business.main.base.bean.TokenBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.ARouterUtils;
import com.renrevik.business.main.base.utils.HookUtils;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.hx.ChatPresenter;
import com.renrevik.business.main.hx.HMSPushHelper;
import com.umeng.message.PushAgent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Deep-link payload from the launching intent. After a successful merchant lookup it is passed
     * to ARouterUtils.linkARouter, and only when it is non-empty.
     */
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getStringExtra("data");
        // Every TokenBean posted on the bus ends the session, and the event's contents are never
        // read. With a stored chat id it calls EaseUtils.loginOutMI; otherwise it clears stored
        // state through Utils.outClear and opens the login route.
        subscribe = RxBus.getDefault().toObservable(TokenBean.class)
                .subscribe(new Consumer<TokenBean>() {
                    @Override
                    public void accept(TokenBean tokenBean) throws Exception {
                        if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                            EaseUtils.loginOutMI(); //环信登出
                        } else {
                            Utils.outClear();
                            ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                        }
                    }
                });
        // Kept in RxSubscriptions so onDestroy can remove the same handle from that registry.
        RxSubscriptions.add(subscribe);
        // There are three launch cases. A first launch (IS_FIRST unset, default true) shows
        // TipsDialog. After that, is_update_first still true or update_private not 1 shows
        // TipsDialogNew. Only when IS_FIRST is false, is_update_first is false and update_private
        // is 1 does start-up skip every dialog. next() writes exactly those three values, so a
        // launch after agreeing once takes the last branch.
        if (SpUtils.getBoolean(Constants.IS_FIRST, true)) {
            // hookMacAddress runs in each dialog branch before consent is given, and next() later
            // calls closeHookMacAddress.
            HookUtils.hookMacAddress("Z-Activity", this);
            tipsDialog = new TipsDialog(this);
            tipsDialog.setOnAgreeClickListener(new TipsDialog.OnAgreeClickListener() {
                @Override
                public void onClick() {
                    next();
                }
            });
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        } else if (SpUtils.getBoolean("is_update_first", true)) {
            HookUtils.hookMacAddress("Z-Activity", this);
            tipsDialogNew = new TipsDialogNew(this);
            tipsDialogNew.setOnAgreeClickListener(new TipsDialogNew.OnAgreeClickListener() {
                @Override
                public void onClick() {
                    next();
                }
            });
            if (!tipsDialogNew.isShowing()) {
                tipsDialogNew.show();
            }
        } else {
            // This branch is reached when both boolean flags are false. A stored update_private
            // other than 1 (0 when absent) still asks for consent again.
            if (SpUtils.getInt("update_private", 0) != 1) {
                HookUtils.hookMacAddress("Z-Activity", this);
                tipsDialogNew = new TipsDialogNew(this);
                tipsDialogNew.setOnAgreeClickListener(new TipsDialogNew.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        next();
                    }
                });
                if (!tipsDialogNew.isShowing()) {
                    tipsDialogNew.show();
                }
            } else {
                // Consent is already fully recorded, so there is no dialog and no hook; start-up
                // goes straight to the delayed step.
                next();
            }

        }

    }

    /**
     * Builds the Handler on the calling thread's Looper; both callers are on the main thread. The
     * rest of start-up runs one second later. The callback first persists consent, so the next
     * onCreate takes the no-dialog branch. It then stores the device id and initialises the app,
     * push and chat, in that order, before routing.
     */
    private void next() {
        //如果弹框消失了，即启动了，就再延时一秒跳转主页面
        nextHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SpUtils.setBoolean("is_update_first", false);
                SpUtils.setBoolean(Constants.IS_FIRST, false);
                SpUtils.setInt("update_private", 1);
                String deviceId = Utils.getDeviceId(AppApplication.getInstance());
                SpUtils.setString(Constants.DEVICE_ID, deviceId);
                HookUtils.closeHookMacAddress();
                // Initialisation held back until consent. Push onAppStart and the chat setup
                // follow it in this order.
                AppApplication.getInstance().init();
                PushAgent.getInstance(AppApplication.getInstance()).onAppStart();
                initeasemobe();
                // The connection listener and chat presenter are attached only after initeasemobe
                // has run the chat setup.
                EMClient.getInstance().addConnectionListener(new MyConnectionListener(SplashActivity.this));
                //添加账号同步
                EaseIM.getInstance().addChatPresenter(ChatPresenter.getInstance());
                //初始化并添加华为
                HMSPushHelper.getInstance().getHMSToken(SplashActivity.this);
                // Routing works in three ways. A user who is not logged in goes to login.
                // Registration source 2 opens a web page with the current version name as the ver
                // parameter. Everyone else waits for the merchant lookup, which finishes this
                // activity itself.
                if (!Utils.isLogin()) {
                    ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                    finish();
                } else if (Utils.getRegisterSource() == 2) {
                    ARouter.getInstance().build("/app/qddBusiness/h5/image")
                            .withString("url", "https://h5.example/?ver=" + Utils.GetVersionName(SplashActivity.this))
                            .withBoolean("isShowBackBtn", true)
                            .withBoolean("isShowShareBtn", false)
                            .withBoolean("isShowProgressbar", false)
                            .withBoolean("isFinish", true)
                            .navigation();
                    finish();
                } else {
                    loadLastMerchantData();
                }
                // Returning false lets the Handler fall through to its own handleMessage, which is
                // not overridden here.
                return false;
            }
        });
        // The message code 0 carries nothing; the callback never reads the message.
        nextHandler.sendEmptyMessageDelayed(0, 1000);

    }


    /**
     * 获取是否有下级代理商的账号进行登录操作
     */
    private void loadHasAgentOperate() {
        Map<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.isHasAgentOperate, map, "isHasAgentOperate", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                BaseResponse entity = new Gson().fromJson(response.toString(), BaseResponse.class);
                if (entity.isSuccess()) {
                    // The cast expects content to deserialise as a Boolean.
                    Utils.setIsAgentOperate((Boolean) entity.getContent());
                    // This request runs asynchronously after the main screen has been opened. When
                    // the stored flag comes back true, the chat session is logged out at that
                    // point.
                    if (Utils.getIsAgentOperate()) {
                        EaseUtils.loginOutMI(); //环信登出
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error only a toast is shown, and the stored agent flag keeps its previous
                // value.
                ToastUtils.show(message);
            }
        });
    }

    /**
     * 获取最近的商家信息
     */
    private void loadLastMerchantData() {
        Map<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.latestMerchantInfo, map, "latestMerchantInfo", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MerchantLastBean entity = new Gson().fromJson(response.toString(), MerchantLastBean.class);
                // When the success flag is false, only a toast is shown and the activity is not
                // finished, so the splash screen stays.
                if (entity.isSuccess()) {
                    if (entity.getContent() != null) {
                        MerchantLastBean.ContentBean contentBean = entity.getContent();
                        // hasMerchant opens main with haveMerchant true. Every other main-screen
                        // branch below passes false, including a null content or a null status
                        // info.
                        if (contentBean.isHasMerchant()) {
                            //跳转首页
                            loadHasAgentOperate();
                            ARouter.getInstance().build("/app/qddBusiness/main")
                                    .withBoolean("haveMerchant", true)
                                    .navigation();

                        } else {
                            if (contentBean.getBusinessStatusInfo() != null) {
                                // approveStatus 0, 1, 3 or 4 opens main without a merchant. Status
                                // 2 opens merchant selection with from=0 and skips
                                // loadHasAgentOperate. Any other value navigates nowhere before
                                // finish() below.
                                if (contentBean.getBusinessStatusInfo().getApproveStatus() == 0 ||
                                        contentBean.getBusinessStatusInfo().getApproveStatus() == 1) {
                                    //待审核
                                    loadHasAgentOperate();
                                    ARouter.getInstance().build("/app/qddBusiness/main")
                                            .withBoolean("haveMerchant", false)
                                            .navigation();
                                } else if (contentBean.getBusinessStatusInfo().getApproveStatus() == 2) {
                                    //审核不通过
                                    ARouter.getInstance().build("/app/qddBusiness/selectMerchant")
                                            .withInt("from", 0)
                                            .navigation();
                                } else if (contentBean.getBusinessStatusInfo().getApproveStatus() == 3
                                        || contentBean.getBusinessStatusInfo().getApproveStatus() == 4) {
                                    //待签约,待审核通过
                                    loadHasAgentOperate();
                                    ARouter.getInstance().build("/app/qddBusiness/main")
                                            .withBoolean("haveMerchant", false)
                                            .navigation();
                                }
                            } else {
                                loadHasAgentOperate();
                                //输入店招的界面
                                ARouter.getInstance().build("/app/qddBusiness/main")
                                        .withBoolean("haveMerchant", false)
                                        .navigation();
                            }
                        }
                    } else {
                        // A null content is treated like having no merchant.
                        loadHasAgentOperate();
                        ARouter.getInstance().build("/app/qddBusiness/main")
                                .withBoolean("haveMerchant", false)
                                .navigation();
                    }
                    // The deep link is followed only after the primary route has been opened.
                    if (!TextUtils.isEmpty(data)) {
                        ARouterUtils.linkARouter(data);
                    }
                    finish();
                } else {
                    ToastUtils.show(entity.getMsg());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On a network or HTTP error only a toast is shown, and the activity stays open.
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Handle for the TokenBean subscription made in onCreate. It is null until then, which is why
     * onDestroy checks it.
     */
    private Disposable subscribe;

    /**
     * The settings provider and EaseIM init run in every process. In any process whose name
     * differs from the package name, the method returns before EMClient.init. So only the main
     * process gets the chat client with auto-login and debug mode off.
     */
    private void initeasemobe() {
        EMOptions options = new EMOptions();
        //设置通知
        setPushMessage();
        // 初始化
        EaseIM.getInstance().init(this, options);
        // A null process name is handled the same way as a secondary process.
        String processAppName = Utils.getAppName(this, android.os.Process.myPid());
        if (processAppName == null || !processAppName.equalsIgnoreCase(getPackageName())) {
            Log.e("AppApplication", "enter the service process!");
            // 不是主进程，直接返回
            return;
        }
        options.setAcceptInvitationAlways(false);
        //自动登录
        options.setAutoLogin(true);
        // 初始化环信SDK
        EMClient.getInstance().init(this, options);
        // 关闭debug模式，避免消耗不必要的资源
        EMClient.getInstance().setDebugMode(false);
    }

    /**
     * Chat notifications and the speaker are always off. Sound and vibration follow the user's
     * stored preferences, which are read at each call rather than captured here. The provider is
     * set before EaseIM is initialised.
     */
    private void setPushMessage() {
        EaseSettingsProvider settingsProvider = new EaseSettingsProvider() {
            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                return false;
            }

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                return SpUtils.getMessageVoiceState();
            }

            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                return SpUtils.getMessagetVibrateState();
            }

            @Override
            public boolean isSpeakerOpened() {
                return false;
            }
        };
        EaseIM.getInstance().setSettingsProvider(settingsProvider);
    }

    /**
     * These are held as fields so onDestroy can dismiss a dialog that is still showing and drop
     * the pending start-up message.
     */
    private TipsDialog tipsDialog;
    private TipsDialogNew tipsDialogNew;
    private Handler nextHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity when it is destroyed
        // while the dialog is showing.
        if (tipsDialog != null) tipsDialog.dismiss();
        if (tipsDialogNew != null) tipsDialogNew.dismiss();
        // A user who leaves during the delay is not sent on.
        if (nextHandler != null) nextHandler.removeCallbacksAndMessages(null);
        if (subscribe != null) RxSubscriptions.remove(subscribe);
    }
}
