// Stand-in for JPush's Huawei plugin cn.jpush.android.service.PluginHuaweiPlatformsService (cn.jiguang.sdk is not
// served; the JPush server cannot be reached). It keeps what HMS hands on to JPush: the latest Huawei token (JPush
// would bind it to its registration id) and the messages received. Sent/error/deleted events have nothing to keep.
package cn.jpush.android.service;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class PluginHuaweiPlatformsService extends HmsMessageService {

    private static volatile String huaweiToken;
    private static final List<RemoteMessage> received = new ArrayList<>();

    @Override
    public void onNewToken(String token) {
        if (token != null && !token.isEmpty()) {
            huaweiToken = token;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        synchronized (received) {
            received.add(message);
        }
    }

    /** The latest non-empty Huawei token handed to JPush. */
    public static String getHuaweiToken() {
        return huaweiToken;
    }

    public static List<RemoteMessage> getReceivedMessages() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
