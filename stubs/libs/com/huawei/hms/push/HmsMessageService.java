// Stand-in for Huawei HMS push's com.huawei.hms.push.HmsMessageService (com.huawei.hms:push is not served here and
// HMS Core is not on this device). The service HMS Core would bind to; its callbacks do nothing by default.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onDeletedMessages() {
    }
}
