// Stand-in for Umeng's Huawei push channel registrar org.android.agoo.huawei.HuaWeiRegister (the vendor channel AARs are not served,
// and no Huawei push service is on this device). It records that registration was asked.
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

    private static volatile boolean requested;

    public static void register(Context context) {
        requested = true;
        Log.i("HuaWeiRegister", "Huawei channel registration asked; no Huawei push service here");
    }

    public static boolean isRegisterRequested() {
        return requested;
    }
}
