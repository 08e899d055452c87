// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.modules.conversation.model;

import com.hyphenate.chat.EMConversation;

/** One row of the conversation list. */
public class EaseConversationInfo {
    private final EMConversation info;

    public EaseConversationInfo(EMConversation info) {
        this.info = info;
    }

    public EMConversation getInfo() {
        return info;
    }
}
