/*
 * Receives HMS push callbacks and forwards each one unchanged to JPush's Huawei plugin service. A
 * new token is also uploaded to the Hyphenate chat server when it is neither null nor empty.
 */
package com.renrevik.business.main.hx.service;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

public class HMSPushService extends HmsMessageService {

    /**
     * One plugin instance per service receives every forwarded callback.
     */
    final PluginHuaweiPlatformsService service = new PluginHuaweiPlatformsService();

    /***
     * 用来获取push token的，获取到的token发送给环信并通知jpush
     */
    @Override
    public void onNewToken(String token) {
        if (token != null && !token.equals("")) {
            EMLog.d("HWHMSPush", "service register huawei hms push token success token:" + token);
            EMClient.getInstance().sendHMSPushTokenToServer(token);
        } else {
            EMLog.e("HWHMSPush", "service register huawei hms push token fail!");
        }
        // The token goes to JPush even when it is null or empty; only the chat server upload is
        // skipped in that case.
        service.onNewToken(token);
    }

    /***
     * 收到推送消息的回调，转发给JPush插件服务处理
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        service.onMessageReceived(remoteMessage);
    }

    @Override
    public void onMessageSent(String msgId) {
        service.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        service.onSendError(msgId, exception);
    }

    @Override
    public void onDeletedMessages() {
        service.onDeletedMessages();
    }
}
