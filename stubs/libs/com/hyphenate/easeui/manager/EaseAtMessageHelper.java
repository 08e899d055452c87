// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.manager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * "@me" in group messages: a group text message that names the current user as "@id". The groups kept
 * here are those with an unread @me message (the IM service stand-in has no groups, so none yet).
 */
public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();
    private final Set<String> atMeGroups = Collections.synchronizedSet(new HashSet<>());

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    public boolean isAtMeMsg(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        return me != null && message.getChatType() != EMMessage.ChatType.Chat
                && message.getBody() instanceof EMTextMessageBody
                && String.valueOf(((EMTextMessageBody) message.getBody()).getMessage()).contains("@" + me);
    }

    public void removeAtMeGroup(String groupId) {
        atMeGroups.remove(groupId);
    }
}
