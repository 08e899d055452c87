// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

import com.hyphenate.util.EMLog;

/** The IM service stand-in has no groups, so the logged-in user is in none. */
public class EMGroupManager {
    public void loadAllGroups() {
        EMLog.d("EMGroupManager", "groups: 0");
    }
}
