// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;

import java.util.ArrayList;
import java.util.List;

/** The conversation list view: per row the peer's name (with the unread count) and the last message. */
public class EaseConversationListLayout extends RecyclerView {
    private final List<EaseConversationInfo> rows = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private EaseConversationListFragment.onItemClick listener;

    public EaseConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Rows());
    }

    void setOnItemClick(EaseConversationListFragment.onItemClick listener) {
        this.listener = listener;
    }

    /** Reloads the conversations that have messages, newest first; any thread. */
    public void refreshList() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(this::refreshList);
            return;
        }
        List<EMConversation> all = new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values());
        all.removeIf(c -> c.getLastMessage() == null);
        all.sort((a, b) -> Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        rows.clear();
        for (EMConversation c : all) rows.add(new EaseConversationInfo(c));
        getAdapter().notifyDataSetChanged();
    }

    /** Deletes the conversation with its local messages and takes its row away. */
    public void deleteConversation(int position, EaseConversationInfo info) {
        EMClient.getInstance().chatManager().deleteConversation(info.getInfo().conversationId(), true);
        if (position >= 0 && position < rows.size() && rows.get(position) == info) rows.remove(position);
        else rows.remove(info);
        getAdapter().notifyDataSetChanged();
    }

    /** The peer's nickname or avatar URL from the newest message that carries it (From* when received, To* when sent). */
    static String peer(EMConversation c, String what) {
        List<EMMessage> messages = c.getAllMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            EMMessage m = messages.get(i);
            String v = m.getStringAttribute((m.direct() == EMMessage.Direct.RECEIVE ? "From" : "To") + what, null);
            if (!TextUtils.isEmpty(v)) return v;
        }
        return null;
    }

    /** The text shown for a message. */
    public static String digest(EMMessage m) {
        switch (m.getType()) {
            case TXT: return ((EMTextMessageBody) m.getBody()).getMessage();
            case IMAGE: return "[图片]";
            case VIDEO: return "[视频]";
            case VOICE: return "[语音]";
            case FILE: return "[文件]";
            case LOCATION: return "[位置]";
            default: return "[自定义消息]";
        }
    }

    private class Rows extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context c = parent.getContext();
            int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(c);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView name = new TextView(c);
            name.setTextSize(16);
            name.setTextColor(Color.BLACK);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            TextView last = new TextView(c);
            last.setTextSize(14);
            last.setTextColor(Color.DKGRAY);
            last.setSingleLine(true);
            last.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(name);
            row.addView(last);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            EaseConversationInfo info = rows.get(position);
            EMConversation c = info.getInfo();
            LinearLayout row = (LinearLayout) holder.itemView;
            String name = peer(c, "NickName");
            String title = TextUtils.isEmpty(name) ? c.conversationId() : name;
            int unread = c.getUnreadMsgCount();
            ((TextView) row.getChildAt(0)).setText(unread > 0 ? title + " (" + unread + ")" : title);
            EMMessage lastMessage = c.getLastMessage();
            ((TextView) row.getChildAt(1)).setText(lastMessage == null ? "" : digest(lastMessage));
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.click(c.conversationId(), c.getType().ordinal() + 1, title, peer(c, "HeadUrl"));
                }
            });
            row.setOnLongClickListener(v -> {
                if (listener != null) listener.delClick(holder.getAdapterPosition(), info);
                return listener != null;
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
