// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

public class EMPushManager {
    private final EMClient client;
    private volatile boolean offlinePushEnabled;

    EMPushManager(EMClient client) {
        this.client = client;
    }

    /** Needs a logged-in user; the choice is kept for the session. */
    public void enableOfflinePush() throws HyphenateException {
        if (!client.isConnectedSession()) throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        offlinePushEnabled = true;
    }
}
