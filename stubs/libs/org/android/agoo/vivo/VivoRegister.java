// Stand-in for Umeng's vivo push channel registrar org.android.agoo.vivo.VivoRegister (the vendor channel AARs are not served,
// and no vivo push service is on this device). It records that registration was asked.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {

    private static volatile boolean requested;

    public static void register(Context context) {
        requested = true;
        Log.i("VivoRegister", "vivo channel registration asked; no vivo push service here");
    }

    public static boolean isRegisterRequested() {
        return requested;
    }
}
