// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    String wireText() {
        return action;
    }
}
