// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.DefaultHandler (served only from JitPack/JCenter, not reachable).
// Receives the page's calls to handlers the app has not registered; it handles none of them and answers nothing.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
