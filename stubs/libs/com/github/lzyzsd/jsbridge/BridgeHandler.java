// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeHandler (served only from JitPack/JCenter, not reachable).
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /** A call from the page: its data, and the function that answers it. */
    void handler(String data, CallBackFunction function);
}
