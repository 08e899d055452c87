/*
 * Renders a strip of text tabs from a string array, keeping a parallel list of flags in which at
 * most one entry is true. The flagged tab gets the selected text appearance. Tapping a tab clears
 * every flag, sets its own, redraws the strip and only then reports the index to
 * OnLabelClickListener. The setData overloads let the owner replace the labels and selection
 * together, or move only the selection.
 */
package com.renrevik.business.main.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevik.business.main.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsStatusTabAdapter extends RecyclerView.Adapter<GoodsStatusTabAdapter.ViewHold> {

    private Context context;
    private String[] mData;
    /**
     * One flag per label, in label order. Only index curPosition is true; an out-of-range
     * curPosition such as -1 leaves all flags false.
     */
    private List<Boolean> isClicks;
    private OnLabelClickListener onLabelClickListener;

    /**
     * Builds the flags at the same length as data, so data must not be null here.
     */
    public GoodsStatusTabAdapter(Context context, String[] data, int curPosition) {
        this.context = context;
        this.mData = data;
        isClicks = new ArrayList<>();

        for (int i = 0; i < mData.length; i++) {
            if (i == curPosition) {
                isClicks.add(true);
            } else {
                isClicks.add(false);
            }
        }
    }

    /**
     * Rebuilds the flags to match the new label count before the redraw, keeping the two lists the
     * same length.
     */
    public void setData(String[] data, int curPosition) {
        this.mData = data;
        isClicks.clear();
        for (int i = 0; i < mData.length; i++) {
            if (i == curPosition) {
                isClicks.add(true);
            } else {
                isClicks.add(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the labels and only moves the selection.
     */
    public void setData(int curPosition) {
        isClicks.clear();
        for (int i = 0; i < mData.length; i++) {
            if (i == curPosition) {
                isClicks.add(true);
            } else {
                isClicks.add(false);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.tab_item, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        // Uses the flags when any exist. An empty flag list falls back to styling position 0 as
        // selected.
        if (isClicks != null && isClicks.size() > 0) {
            if (isClicks.get(position)) {
                //选中状态
                holder.tabTextView.setTextAppearance(context, R.style.MyTabLayoutTextAppearanceSel);
            } else {
                //未选中状态
                holder.tabTextView.setTextAppearance(context, R.style.MyTabLayoutTextAppearance);
            }
        } else {
            //无选中记录时默认选中第一项
            if (position == 0) {
                holder.tabTextView.setTextAppearance(context, R.style.MyTabLayoutTextAppearanceSel);
            } else {
                holder.tabTextView.setTextAppearance(context, R.style.MyTabLayoutTextAppearance);
            }
        }

        holder.tabTextView.setText(mData[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared before the tapped one is set, so only one stays selected.
                // The redraw is requested before the listener runs.
                for (int i = 0; i < isClicks.size(); i++) {
                    isClicks.set(i, false);
                }
                isClicks.set(position, true);
                notifyDataSetChanged();
                onLabelClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.length;
    }

    public interface OnLabelClickListener {
        void onClick(int position);
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Each tab's id is simply its index.
        return position;
    }

    public static class ViewHold extends RecyclerView.ViewHolder {
        TextView tabTextView;

        public ViewHold(@NonNull View itemView) {
            super(itemView);

            // Caches the tab's only view, its label text.
            tabTextView = (TextView) itemView.findViewById(R.id.tab_textview);
        }
    }
}
