// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {
    private final String address;

    public EMLocationMessageBody(String address) {
        this.address = address;
    }

    @Override
    String wireText() {
        return address;
    }
}
