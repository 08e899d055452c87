// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.modules.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;

/** The logged-in user's conversations, newest first; a tap opens one, a long press asks to delete it. */
public class EaseConversationListFragment extends Fragment {
    public interface onItemClick {
        void click(String conversationId, int chatType, String name, String headUrl);

        void delClick(int position, EaseConversationInfo info);
    }

    public EaseConversationListLayout conversationListLayout;
    private onItemClick listener;

    public void setOnItemClickListener(onItemClick listener) {
        this.listener = listener;
        if (conversationListLayout != null) conversationListLayout.setOnItemClick(listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        conversationListLayout = new EaseConversationListLayout(requireContext());
        conversationListLayout.setOnItemClick(listener);
        return conversationListLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /** Reloads the list; any thread. */
    public void onRefresh() {
        EaseConversationListLayout layout = conversationListLayout;
        if (layout != null) layout.refreshList();
    }
}
