/*
 * Initializes the Hyphenate chat SDK once per app through a lazily created singleton and exposes
 * its managers and notifier. init must be called first. It checks that the current process is the
 * app's main process, builds the chat options and starts EaseIM. Only if that succeeds does it
 * register the headset receiver, the push error listener, the message adapter delegates and the
 * notification settings provider, in that order. The remaining getters pass straight through to
 * EMClient or EaseIM and do not depend on isSDKInit.
 */
package com.renrevik.business.main.hx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMPushManager;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.delegate.ChatMerchantAdapterDelegate;
import com.hyphenate.easeui.delegate.ChatNeedAdapterDelegate;
import com.hyphenate.easeui.delegate.ChatRecallAdapterDelegate;
import com.hyphenate.easeui.delegate.ChatTxtNewAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseCustomAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseFileAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseImageAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseLocationAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseTextAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseVideoAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseVoiceAdapterDelegate;
import com.hyphenate.easeui.manager.EaseMessageTypeSetManager;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.provider.EaseSettingsProvider;
import com.hyphenate.push.EMPushConfig;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.hyphenate.push.PushListener;
import com.hyphenate.util.EMLog;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;

import java.util.Iterator;
import java.util.List;

public class HxImHelper {
    private static final String TAG = HxImHelper.class.getSimpleName();

    /**
     * Created on the first getInstance call and shared by all callers.
     */
    private static HxImHelper mInstance = null;
    //初始化是否成功
    private boolean isSDKInit;
    private AppApplication mainApplication;

    /**
     * 构造单例
     *
     * @return HxImHelper
     */
    public static HxImHelper getInstance() {
        if (mInstance == null) {
            synchronized (HxImHelper.class) {
                if (mInstance == null) {
                    mInstance = new HxImHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * init hxSDK
     *初始化聊天sdk 和 推送sdk
     */
    public void init(AppApplication mainApplication) {
        // Keeps the application, because initSDK, getAppName and the later setup steps read it
        // from this field.
        this.mainApplication = mainApplication;
        //初始化聊天SDK
        if (initSDK()) {
            //初始化通话相关设置
            setCallOptions();
            //初始化推送SDK
            initPush();
            //注册会话类型
            registerConversationType();
            //设置推送相关设置
            setPushMessage();
        }
    }

    /**
     * 初始化聊天SDK
     *
     * @return 是否初始化成功
     */
    private boolean initSDK() {

        EMOptions options = initChatOptions(mainApplication);
        // 初始化环信SDK，一定要先调用 init()
        String appName = getAppName(android.os.Process.myPid());
        // Setup stops when the process name cannot be found or differs from the package name. In a
        // secondary process such as "pkg:push" the SDK is not started and isSDKInit stays false.
        if (appName == null || !appName.equalsIgnoreCase(mainApplication.getPackageName())) {
            Log.e("AppApplication", "enter the service process!");
            return false;
        }
        options.setAcceptInvitationAlways(false);
        // 设置是否自动登录
        options.setAutoLogin(true);
        //调用初始化方法初始化sdk
        isSDKInit = EaseIM.getInstance().init(mainApplication, options);
        // 设置是否调试模式
        EMClient.getInstance().setDebugMode(true);

        return isSDKInit();
    }

    /**
     * Returns the name of the running process whose pid matches, or null if there is none.
     * getApplicationInfo throws for a process name that is not a package name, the empty catch
     * swallows it, and the method still returns null.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) mainApplication.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        Iterator iterator = processes.iterator();
        PackageManager pm = mainApplication.getPackageManager();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator.next());
            try {
                if (info.pid == pID) {
                    CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * 设置推送相关
     */
    private void setPushMessage() {
        // Notifications and vibration are always allowed and the speaker is reported as off; only
        // sound follows the user's saved voice setting.
        EaseSettingsProvider settingsProvider = new EaseSettingsProvider() {
            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                //是否允许消息通知
                return true;
            }

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                //返回是否允许声音,从缓存获取用户是否允许
                return SpUtils.getMessageVoiceState();
            }

            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                //返回是否允许震动
                return true;
            }

            @Override
            public boolean isSpeakerOpened() {
                return false;
            }
        };
        EaseIM.getInstance().setSettingsProvider(settingsProvider);
    }


    /**
     * 注册消息类型的适配器
     */
    private void registerConversationType() {
        EaseMessageTypeSetManager manager = EaseMessageTypeSetManager.getInstance();
        // Registers the delegates that render each message type in chat lists, and sets the plain
        // text delegate as the default message type.
        manager.addMessageType(EaseFileAdapterDelegate.class)
                .addMessageType(EaseImageAdapterDelegate.class)
                .addMessageType(EaseLocationAdapterDelegate.class)
                .addMessageType(EaseVideoAdapterDelegate.class)
                .addMessageType(EaseVoiceAdapterDelegate.class)
                .addMessageType(ChatRecallAdapterDelegate.class)  //撤回消息
                .addMessageType(EaseCustomAdapterDelegate.class) //自定义消息
                .addMessageType(ChatTxtNewAdapterDelegate.class)
                .addMessageType(ChatMerchantAdapterDelegate.class)
                .addMessageType(ChatNeedAdapterDelegate.class)
                .setDefaultMessageType(EaseTextAdapterDelegate.class); //文字消息
    }


    /**
     * 初始化推送SDK
     */
    private void initPush() {
        // The push error listener is registered only in the main process; errors are logged with
        // the push type and the error code.
        if (EaseIM.getInstance().isMainProcess(mainApplication)) {
            EMPushHelper.getInstance().setPushListener(new PushListener() {
                @Override
                public void onError(EMPushType pushType, long errorCode) {
                    EMLog.e("PushClient", "Push client occur a error: " + pushType + " - " + errorCode);
                }
            });
        }
    }

    private EMOptions initChatOptions(Context context) {
        Log.d(TAG, "init HuanXin Options");
        EMOptions options = new EMOptions();
        // Asks for read and delivery receipts and enables FCM and Huawei push through the push
        // config.
        options.setAcceptInvitationAlways(false);  //不自动同意加好友
        options.setRequireAck(true); // 已读回执
        options.setRequireDeliveryAck(true); // 是否需要送达回执
        options.setUseFCM(true);
        EMPushConfig.Builder builder = new EMPushConfig.Builder(context);
        builder.enableHWPush();
        options.setPushConfig(builder.build());

        options.getImServer();
        options.getRestServer();

        return options;
    }


    /**
     * 通话设置
     */
    private void setCallOptions() {
        // A new receiver is registered on the application context for headset plug and unplug
        // broadcasts each time this method runs.
        HeadsetReceiver callReceiver = new HeadsetReceiver();
        IntentFilter callFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        mainApplication.registerReceiver(callReceiver, callFilter);
    }

    /**
     * 获取是否初始化成功
     *
     * @return 是否初始化成功
     */
    public boolean isSDKInit() {
        return isSDKInit;
    }

    public EaseNotifier getNotifier() {
        return EaseIM.getInstance().getNotifier();
    }

    public boolean getAutoLogin() {
        // Reports the app's own login state from Utils, not the SDK's auto-login option.
        return Utils.isLogin();
    }

    /**
     * 获取SDK中核心方法的实例
     *
     * @return sdk核心方法实例
     */
    public EMClient getEMClient() {
        return EMClient.getInstance();
    }

    /**
     * 获取SDK中推送相关方法的实例
     *
     * @return sdk推送相关方法的实例
     */
    public EMPushManager getPushManager() {
        return getEMClient().pushManager();
    }

    /**
     * 获取SDK中与会话类相关的方法的实例
     *
     * @return sdk与会话类相关的方法的实例
     */
    public EMChatManager getChatManager() {
        return getEMClient().chatManager();
    }

}
