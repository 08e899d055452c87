// Stand-in for Umeng push's com.umeng.message.api.UPushRegisterCallback (absent from the only served push, 6.0.1).
package com.umeng.message.api;

public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
