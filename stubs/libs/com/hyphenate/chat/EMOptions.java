// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

import com.hyphenate.push.EMPushConfig;

public class EMOptions {
    /** Host of the IM service; the client calls https://<host>/im/... */
    private static final String IM_HOST = "api.merchant.example";

    private boolean acceptInvitationAlways = true;
    private boolean autoLogin = true;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean useFCM;
    private EMPushConfig pushConfig;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    public void setUseFCM(boolean value) {
        useFCM = value;
    }

    public void setPushConfig(EMPushConfig config) {
        pushConfig = config;
    }

    public String getImServer() {
        return IM_HOST;
    }

    public String getRestServer() {
        return "https://" + IM_HOST;
    }
}
