// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.ExtraBean;
import com.hyphenate.easeui.modules.conversation.EaseConversationListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: its messages (sent ones on the right) and a text box with a send button. Arguments:
 * conversationId, chatType (1 one-to-one, 2 group, 3 chat room) and the ExtraBean under "extra", whose
 * fields go on every sent message as FromNickName, FromHeadUrl, FromHXId, ToNickName, ToHeadUrl, ToHXId.
 */
public class EaseChatFragment extends Fragment {
    private final List<EMMessage> messages = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String conversationId;
    private EMMessage.ChatType chatType = EMMessage.ChatType.Chat;
    private ExtraBean extra;
    private RecyclerView list;
    private EditText input;

    private final EMMessageListener listener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            for (EMMessage m : received) {
                if (TextUtils.equals(m.conversationId(), conversationId)) {
                    refresh();
                    return;
                }
            }
        }
    };

    private final EMCallBack sendCallback = new EMCallBack() {
        @Override
        public void onSuccess() {
            refresh();
        }

        @Override
        public void onError(int code, String error) {
            refresh();
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        conversationId = args.getString("conversationId");
        int type = args.getInt("chatType", 1);
        chatType = type == 2 ? EMMessage.ChatType.GroupChat : type == 3 ? EMMessage.ChatType.ChatRoom : EMMessage.ChatType.Chat;
        extra = (ExtraBean) args.getSerializable("extra");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context c = requireContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new RecyclerView(c);
        list.setLayoutManager(new LinearLayoutManager(c));
        list.setAdapter(new Rows());
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(c);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(c);
        input.setHint("请输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(c);
        send.setText("发送");
        // This stub's input is only a text box and a send button. EaseIMKit's chat fragment has a
        // full input menu, with emoji, voice and extension items, so this screen cannot send any
        // message other than text.
        send.setOnClickListener(v -> sendTextMessage(input.getText().toString()));
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(listener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(listener);
    }

    /** Sends text to this conversation with the six ExtraBean attributes; blank text is not sent. */
    public void sendTextMessage(String text) {
        if (text == null || text.trim().isEmpty() || TextUtils.isEmpty(conversationId)) return;
        EMMessage m = EMMessage.createTxtSendMessage(text, conversationId);
        m.setChatType(chatType);
        if (extra != null) {
            m.setAttribute("FromNickName", nonNull(extra.getFromNickName()));
            m.setAttribute("FromHeadUrl", nonNull(extra.getFromHeadUrl()));
            m.setAttribute("FromHXId", nonNull(extra.getFromHXId()));
            m.setAttribute("ToNickName", nonNull(extra.getToNickName()));
            m.setAttribute("ToHeadUrl", nonNull(extra.getToHeadUrl()));
            m.setAttribute("ToHXId", nonNull(extra.getToHXId()));
        }
        m.setMessageStatusCallback(sendCallback);
        EMClient.getInstance().chatManager().sendMessage(m);
        if (input != null) input.setText("");
        refresh();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Shows the conversation's messages as read; any thread. */
    private void refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(this::refresh);
            return;
        }
        EMConversation c = EMClient.getInstance().chatManager().getConversation(conversationId);
        messages.clear();
        if (c != null) {
            c.markAllMessagesAsRead();
            messages.addAll(c.getAllMessages());
        }
        if (list == null) return;
        list.getAdapter().notifyDataSetChanged();
        if (!messages.isEmpty()) list.scrollToPosition(messages.size() - 1);
    }

    /**
     * This stub shows every message as one plain text row holding its digest, whatever the message
     * type; EaseIMKit instead picks a row layout for each message type from the adapter delegates
     * registered with EaseMessageTypeSetManager. Registering delegates therefore changes nothing
     * here.
     */
    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context c = parent.getContext();
            int pad = (int) (8 * c.getResources().getDisplayMetrics().density);
            TextView row = new TextView(c);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setTextSize(15);
            row.setTextColor(Color.BLACK);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EMMessage m = messages.get(position);
            TextView row = (TextView) holder.itemView;
            boolean sent = m.direct() == EMMessage.Direct.SEND;
            row.setGravity(sent ? Gravity.END : Gravity.START);
            String text = EaseConversationListLayout.digest(m);
            row.setText(m.status() == EMMessage.Status.FAIL ? text + "  [发送失败]" : text);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
