// Stand-in for Umeng's Xiaomi push channel registrar org.android.agoo.xiaomi.MiPushRegistar (the vendor channel AARs are not served,
// and no Xiaomi push service is on this device). It records that registration was asked, with what it was given.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {

    private static volatile boolean requested;
    private static volatile String[] credentials;

    public static void register(Context context, String appId, String appKey) {
        requested = true;
        credentials = new String[]{appId, appKey};
        Log.i("MiPushRegistar", "Xiaomi channel registration asked; no Xiaomi push service here");
    }

    public static boolean isRegisterRequested() {
        return requested;
    }

    /** The app id/key pair (or nothing) the last registration passed. */
    public static String[] getCredentials() {
        return credentials == null ? new String[0] : credentials.clone();
    }
}
