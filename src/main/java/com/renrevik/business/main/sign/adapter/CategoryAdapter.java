/*
 * Lists first-level merchant categories as rows and tracks one selected index, which sets each
 * row's selected state. Callers change the selection through setData or changeItemBg, and both
 * rebind every row so the old and new rows change state together. A tap on a row is only reported
 * to the listener by position; the adapter does not move the selection itself, so the listener has
 * to call changeItemBg to move the highlight.
 */
package com.renrevik.business.main.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevik.business.main.R;
import com.renrevik.business.main.base.bean.MerchantListBean;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHold> {
    private Context context;
    private List<MerchantListBean.ContentDTO> mData;
    private mOnItemClickListener mOnItemClickListener;
    /**
     * Index of the highlighted row. It defaults to 0, so the first row starts selected; a value
     * outside the list highlights no row.
     */
    private int currentPosition = 0;


    public CategoryAdapter(Context context, List<MerchantListBean.ContentDTO> dtoList) {
        this.context = context;
        this.mData = dtoList;
    }

    /**
     * Swaps the list and the selection in a single rebind; for example, setData(list, 2) marks the
     * third row.
     */
    public void setData(List<MerchantListBean.ContentDTO> dtoList, int position) {
        this.mData = dtoList;
        currentPosition = position;
        notifyDataSetChanged();
    }

    public void changeItemBg(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_merchant_category, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(ViewHold holder, final int position) {
        MerchantListBean.ContentDTO bean = mData.get(position);
        holder.tvCategoryName.setText(bean.getFirstCategoryName());

        // Selection is written in both branches because holders are recycled, and a reused row
        // would otherwise keep the state of the row it last showed.
        if (currentPosition == position) {
            holder.llMerchantCategory.setSelected(true);
        } else {
            holder.llMerchantCategory.setSelected(false);
        }
        holder.llMerchantCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position from bind time; setClickListener must be called before rows
                // can be tapped.
                mOnItemClickListener.itemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHold extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        LinearLayout llMerchantCategory;

        public ViewHold(View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tv_category_name);
            llMerchantCategory = itemView.findViewById(R.id.ll_merchant_category);
        }
    }

    public void setClickListener(mOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface mOnItemClickListener {
        void itemClick(int position);
    }
}
