// Stand-in for Umeng's OPPO push channel registrar org.android.agoo.oppo.OppoRegister (the vendor channel AARs are not served,
// and no OPPO push service is on this device). It records that registration was asked, with what it was given.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

    private static volatile boolean requested;
    private static volatile String[] credentials;

    public static void register(Context context, String appKey, String appSecret) {
        requested = true;
        credentials = new String[]{appKey, appSecret};
        Log.i("OppoRegister", "OPPO channel registration asked; no OPPO push service here");
    }

    public static boolean isRegisterRequested() {
        return requested;
    }

    /** The app id/key pair (or nothing) the last registration passed. */
    public static String[] getCredentials() {
        return credentials == null ? new String[0] : credentials.clone();
    }
}
