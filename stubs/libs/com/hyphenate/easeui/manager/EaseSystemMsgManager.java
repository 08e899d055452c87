// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.manager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

/** System notices live in a local conversation of their own. */
public class EaseSystemMsgManager {
    private static final String CONVERSATION_ID = "system_notice";
    private static final EaseSystemMsgManager INSTANCE = new EaseSystemMsgManager();

    public static EaseSystemMsgManager getInstance() {
        return INSTANCE;
    }

    public EMConversation getConversation() {
        return EMClient.getInstance().chatManager().getConversation(CONVERSATION_ID, EMConversation.EMConversationType.Chat, true);
    }
}
