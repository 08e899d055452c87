/*
 * Runs the launch screen: on first launch it shows a consent dialog and waits for agreement,
 * otherwise it moves straight on. After a one-second Handler delay it clears the first-launch
 * flag, initializes the application and the chat SDKs, and routes by login state and register
 * source. Logged-in users of other sources wait on a latest-merchant request whose answer picks
 * the main or merchant-selection screen. An RxBus subscription, active for the activity's
 * lifetime, reacts to TokenBean events by logging out, and onDestroy tears down the dialog, the
 * subscription and any pending delayed message.
 */
package com.renrevik.business.ui;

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
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.bean.MerchantLastBean;
import com.renrevik.business.main.base.bean.TokenBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.HookUtils;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.dialog.TipsDialog;
import com.renrevik.business.main.EaseUtils;
import com.renrevik.business.main.MyConnectionListener;
import com.renrevik.business.main.hx.ChatPresenter;
import com.renrevik.business.main.hx.HMSPushHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Registered with RxSubscriptions right after creation and removed from it in onDestroy.
     */
    private Disposable subscribe;
    /**
     * Created only on the first-launch path, so it stays null otherwise; onDestroy dismisses it
     * when present.
     */
    private TipsDialog tipsDialog;
    /**
     * Created in next() and shared with onDestroy, which drops its pending message.
     */
    private Handler nextHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For each posted TokenBean, a user with an EaseIM id goes through EaseUtils.loginOutMI;
        // one without is cleared locally and sent to the login route.
        subscribe = RxBus.getDefault()
                .toObservable(TokenBean.class)
                .subscribe(new Consumer<TokenBean>() {
                    @Override
                    public void accept(TokenBean o) throws Exception {
                        if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                            EaseUtils.loginOutMI();
                        } else {
                            Utils.outClear();
                            ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                        }
                    }
                });
        RxSubscriptions.add(subscribe);
        // IS_FIRST defaults to true, so a fresh install takes this branch; the flag is only
        // written false inside the delayed handler, so leaving before it fires shows the dialog
        // again next launch.
        if (SpUtils.getBoolean(Constants.IS_FIRST, true)) {
            // Paired with closeHookMacAddress in the delayed handler, so it stays in effect until
            // agreement plus the delay.
            HookUtils.hookMacAddress("Z-Activity", this);
            tipsDialog = new TipsDialog(this);
            // next() is reached from the dialog only through the agree callback.
            tipsDialog.setOnAgreeClickListener(() -> {
                next();
            });
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        } else {
            next();
        }
    }

    private void next() {
        nextHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Ordering keeps application and SDK setup behind the consent step: the flag and
                // hook are settled first, then AppApplication and the chat clients are
                // initialized.
                SpUtils.setBoolean(Constants.IS_FIRST, false);
                HookUtils.closeHookMacAddress();
                AppApplication.getInstance().init();
                initeasemobe();
                // Listener and presenter are added each time this message is handled, which
                // happens once per next() call.
                EMClient.getInstance().addConnectionListener(new MyConnectionListener(SplashActivity.this));
                EaseIM.getInstance().addChatPresenter(ChatPresenter.getInstance());
                HMSPushHelper.getInstance().getHMSToken(SplashActivity.this);
                if (!Utils.isLogin()) {
                    ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                    finish();
                } else {
                    // Register source 2 goes to a web page whose query carries the app version,
                    // e.g. version name 1.2.0 gives "?ver=1.2.0".
                    if (Utils.getRegisterSource() == 2) {
                        ARouter
                                .getInstance()
                                .build("/app/qddBusiness/h5/image")
                                .withString("url", "https://merchant.example/?ver=" + Utils.GetVersionName(SplashActivity.this))
                                .withBoolean("isShowBackBtn", true)
                                .withBoolean("isShowShareBtn", false)
                                .withBoolean("isShowProgressbar", false)
                                .withBoolean("isFinish", true)
                                .navigation();
                        finish();
                    } else {
                        // This path does not finish here; the network callback decides when the
                        // activity closes.
                        loadLastMerchantData();
                    }
                }
                return false;
            }
        });
        // Message what=0 after 1000 ms; the content of the message is ignored by the callback.
        nextHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Posts an empty parameter map tagged "latestMerchantInfo" and maps the parsed
     * MerchantLastBean to a destination; a failed or erroring response only shows a toast, leaving
     * the user on this screen with no retry.
     */
    private void loadLastMerchantData() {
        HttpHelper.post(ApiUrl.latestMerchantInfo, new HashMap<>(), "latestMerchantInfo", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Gson mGson = new Gson();
                MerchantLastBean merchantLastBean = mGson.fromJson(jsonObject.toString(), MerchantLastBean.class);

                // Only a successful response navigates and finishes; a null content counts as
                // having no merchant.
                if (merchantLastBean.isSuccess()) {
                    if (merchantLastBean.getContent() != null) {
                        MerchantLastBean.ContentBean contentBean = merchantLastBean.getContent();
                        if (contentBean.isHasMerchant()) {
                            ARouter.getInstance().build("/app/qddBusiness/main")
                                    .withBoolean("haveMerchant", true)
                                    .navigation();
                        } else {
                            if (contentBean.getBusinessStatusInfo() != null) {
                                // Approve status 0, 1 and 3 open main with haveMerchant false, 2
                                // opens merchant selection with from=0, and any other value
                                // navigates nowhere yet still reaches finish().
                                switch (contentBean.getBusinessStatusInfo().getApproveStatus()) {
                                    case 0:
                                    case 1:
                                        ARouter.getInstance().build("/app/qddBusiness/main")
                                                .withBoolean("haveMerchant", false)
                                                .navigation();
                                        break;
                                    case 2:
                                        ARouter.getInstance()
                                                .build("/app/qddBusiness/selectMerchant")
                                                .withInt("from", 0)
                                                .navigation();
                                        break;
                                    case 3:
                                        ARouter.getInstance()
                                                .build("/app/qddBusiness/main")
                                                .withBoolean("haveMerchant", false)
                                                .navigation();
                                        break;
                                }
                            } else {
                                ARouter.getInstance().build("/app/qddBusiness/main")
                                        .withBoolean("haveMerchant", false)
                                        .navigation();
                            }
                        }
                    } else {
                        ARouter.getInstance().build("/app/qddBusiness/main")
                                .withBoolean("haveMerchant", false)
                                .navigation();
                    }
                    // Reached by every success branch, including an unmatched approve status.
                    finish();
                } else {
                    // Failure message from the server body is shown as is.
                    ToastUtils.show(merchantLastBean.getMsg());
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                // Transport or parse errors surface only their message; errorNo is not used.
                ToastUtils.show(strMsg);
            }
        });
    }

    /**
     * 初始化信息
     */
    private void initeasemobe() {
        // The settings provider is installed before EaseIM.init, and EaseIM is initialized in
        // every process, while EMClient setup below runs only in the process named after the
        // package.
        EMOptions options = new EMOptions();
        setPushMessage();
        EaseIM
                .getInstance()
                .init(this, options);
        //初始化环信链接内容
        //get current process name
        int pid = android.os.Process.myPid();
        // Looks up the name for the current pid; a null name is treated the same as a non-main
        // process.
        String processAppName = Utils.getAppName(this, pid);
        if (processAppName == null || !processAppName.equalsIgnoreCase(SplashActivity.this.getPackageName())) {
            Log.e("AppApplication", "enter the service process!");
            return;
        }
        // Invitations are not auto-accepted and auto-login is on for the EMClient initialized just
        // below.
        options.setAcceptInvitationAlways(false);
        // 设置是否自动登录
        options.setAutoLogin(true);
        // 初始化
        EMClient.getInstance().init(SplashActivity.this, options);
        EMClient.getInstance().setDebugMode(false);
    }

    /**
     * Installs an EaseSettingsProvider whose answers are read per message: notifications and
     * speaker are always off, while sound and vibration follow the stored user preferences at the
     * time each message arrives.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids a dialog window outliving its activity.
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
        if (subscribe != null) {
            RxSubscriptions.remove(subscribe);
        }
        // A user who leaves during the delay is not sent on.
        if (nextHandler != null) {
            // A null token removes every pending message, so if this runs within the 1000 ms none
            // of the handler body executes: IS_FIRST stays true and no SDK initialization happens.
            nextHandler.removeCallbacksAndMessages(null);
        }
    }
}
