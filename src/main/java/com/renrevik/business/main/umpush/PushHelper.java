/*
 * Sets up the push SDK for the app: preInit runs the SDK pre-initialization, and init later
 * configures it with the app key, channel and message secret. init installs the message and click
 * handlers before registering the device. On a successful registration it stores the device token
 * and, for a logged-in user, posts it to the backend through regPush. Vendor channels (Xiaomi,
 * Huawei, OPPO, vivo) are registered only in the main process. getDefaultModeChannel builds a
 * notification channel with a bundled sound on Android O and later.
 */
package com.renrevik.business.main.umpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.Utils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONObject;

/**
 * 消息推送
 */
public class PushHelper {

    private static final String TAG = "PushHelper";

    /**
     * Uses the same app key and channel name that init passes later.
     */
    public static void preInit(Context context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", Utils.getChannelName(AppApplication.getInstance()));
    }

    //正式初始化
    public static void init(final Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", Utils.getChannelName(
                AppApplication.getInstance()), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        // The package named by QDD_PACKAGE_NAME is handed to the push agent as its resource
        // package.
        PushAgent.getInstance(context).setResourcePackageName(Constants.QDD_PACKAGE_NAME);
        // Handlers and the intent service are set before register, so messages delivered after
        // registration already reach them.
        pushSetting(context);


        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i(TAG, "注册成功 deviceToken:" + deviceToken);
                // The token is stored first because regPush reads it back through
                // Utils.getRegisterId.
                Utils.setRegisterId(deviceToken);
                // When the user is not logged in, the token is only stored and nothing is sent to
                // the server here.
                if (Utils.isLogin()) {
                    regPush();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                // On failure nothing is stored and regPush is not called; only the code and
                // description are logged.
                Log.e(TAG, "注册失败 code:" + s + ", desc:" + s1);
            }
        });
        // Vendor channels are registered only from the main process, even though init itself runs
        // in every process that calls it.
        if (UMUtils.isMainProgress(context)) {
            //系统("主")进程中
            registerDeviceChannel(context);
        }
    }

    /**
     * 注册厂商通道--小米/华为/OPPO/vivo
     */
    private static void registerDeviceChannel(Context context) {
        //小米：
        MiPushRegistar.register(context, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
        //华为：
        HuaWeiRegister.register(context.getApplicationContext());
        //oppo
        OppoRegister.register(context, "YOUR_OPPO_PUSH_APP_KEY", "YOUR_OPPO_PUSH_APP_SECRET");
        //vivo
        VivoRegister.register(context);
    }


    /**
     * 推送消息处理
     */
    private static void pushSetting(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);

        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // Calling super keeps the SDK's default notification display; the override only
                // adds logging of the raw payload.
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(TAG, "notification receiver:" + uMessage.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // Returns the SDK's default notification unchanged, so no custom layout is
                // applied.
                return super.getNotification(context, uMessage);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                Log.i(TAG, "custom receiver:" + uMessage.getRaw().toString());
            }
        });

        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage uMessage) {
                // Each click callback keeps the SDK's default action via super and then logs the
                // raw message.
                super.openActivity(context, uMessage);
                Log.i(TAG, "click openActivity: " + uMessage.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                Log.i(TAG, "click launchApp: " + uMessage.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                super.dismissNotification(context, uMessage);
                Log.i(TAG, "click dismissNotification: " + uMessage.getRaw().toString());
            }
        });
        // Push intents are delivered to MyCustomMessageService.
        mPushAgent.setPushIntentServiceClass(MyCustomMessageService.class);
    }

    /**
     * 获取或创建自定义通知渠道
     */
    private static NotificationChannel getDefaultModeChannel(Context context) {
        String channelId = "custom";
        // Below Android O there are no notification channels, so the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            // An existing "custom" channel is returned as is, so the sound below is set only when
            // the channel is first created.
            if (channel != null) {
                return channel;
            }
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(channelId, PushAgent.getInstance(context).getNotificationChannelName(), importance);
            Log.e("context.getPackageName", context.getPackageName());
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.umeng_push_notification_default_sound), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            return channel;
        }
        return null;
    }

    //注册推送
    private static void regPush() {
        Map<String, Object> params = new HashMap<>();
        // The body carries only the token saved by the registration callback.
        params.put("deviceToken", Utils.getRegisterId());
        HttpHelper.post(ApiUrl.regPush, params, "PushHelper", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject resultObject) {
            }

            @Override
            public void onError(int errCode, String msg) {
                // Errors are shown to the user as a toast with the server's message, while a
                // successful response is ignored.
                ToastUtils.show(msg);
            }
        });
    }

}
