// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.CallBackFunction (served only from JitPack/JCenter, not reachable).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
