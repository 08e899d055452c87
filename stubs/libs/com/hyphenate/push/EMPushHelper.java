// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.push;

/** Holds the push error listener the app sets; no vendor push channel runs here, so none reports to it. */
public class EMPushHelper {
    private static final EMPushHelper INSTANCE = new EMPushHelper();
    private volatile PushListener pushListener;

    public static EMPushHelper getInstance() {
        return INSTANCE;
    }

    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }
}
