// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

/** Base of the bodies that point at a file held by the service (the wire text is its remote URL). */
public class EMFileMessageBody extends EMMessageBody {
    private final String remoteUrl;

    public EMFileMessageBody(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    String wireText() {
        return remoteUrl;
    }
}
