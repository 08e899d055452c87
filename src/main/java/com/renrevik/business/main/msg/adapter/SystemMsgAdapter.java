/*
 * Shows a list of message entries in a RecyclerView, one row per DataDTO with its message text,
 * title and creation time, and reports row taps to an optional listener by position. The list is
 * kept by reference and swapped through setData, which rebinds every row. getItemCount treats a
 * null list as empty, so the adapter can be created before any data arrives.
 */
package com.renrevik.business.main.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevik.business.main.R;
import com.renrevik.business.main.base.bean.OrderMsgBean;

import java.util.List;

public class SystemMsgAdapter extends RecyclerView.Adapter<SystemMsgAdapter.ViewHold> {
    private Context context;
    /**
     * Stored as the caller's list, not a copy, so edits the caller makes to it appear only after
     * setData or another notify call.
     */
    private List<OrderMsgBean.ContentDTO.DataDTO> mSystemMsgBeans;
    private int type;
    private ItemClickListener mItemClickListener;

    public SystemMsgAdapter(Context context, List<OrderMsgBean.ContentDTO.DataDTO> msgBeans, int type) {
        this.context = context;
        this.mSystemMsgBeans = msgBeans;
        this.type = type;
    }

    /**
     * Replaces the list and redraws every row; passing null gives zero rows.
     */
    public void setData(List<OrderMsgBean.ContentDTO.DataDTO> msgBeans) {
        this.mSystemMsgBeans = msgBeans;
        notifyDataSetChanged();
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_item_system_msg, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(ViewHold holder, final int position) {
        // RecyclerView binds only positions below getItemCount, so the list is non-null whenever
        // this runs.
        OrderMsgBean.ContentDTO.DataDTO msgBean = mSystemMsgBeans.get(position);
        holder.tvMsgContent.setText(msgBean.getMsg());
        holder.tvMsgTitle.setText(msgBean.getMsgTitle());
        holder.tvSystemMsgTime.setText(msgBean.getCreateTime());
        // The position is captured when the row is bound; setData rebinds all rows, so the index
        // passed to the listener matches the current list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Taps do nothing until setItemClickListener has been called.
                if (mItemClickListener != null) {
                    mItemClickListener.click(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSystemMsgBeans == null ? 0 : mSystemMsgBeans.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the row's place in the list rather than the
        // item.
        return position;
    }

    public static class ViewHold extends RecyclerView.ViewHolder {
        TextView tvSystemMsgTime;
        TextView tvMsgTitle;
        TextView tvMsgContent;

        public ViewHold(View itemView) {
            super(itemView);
            tvSystemMsgTime = (TextView) itemView.findViewById(R.id.tv_system_msg_time);
            tvMsgTitle = (TextView) itemView.findViewById(R.id.tv_msg_title);
            tvMsgContent = itemView.findViewById(R.id.tv_msg_content);
        }
    }


    public void setItemClickListener(ItemClickListener itemClickListener){
        this.mItemClickListener=itemClickListener;
    }

    public interface ItemClickListener {
        void click(int position);
    }
}
