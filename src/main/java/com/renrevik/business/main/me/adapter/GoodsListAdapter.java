/*
 * Backs the goods-management list. Each row shows the title, price, sales count and cover image,
 * plus up to two action buttons. The buttons' visibility and labels come from the approval status
 * and, for approved goods, the shelf status. The adapter decides nothing itself: it reports the
 * tapped row's position and which button was pressed through onItemBtnClickListener, so a listener
 * must be set before rows are tapped. setData swaps the list reference, either redrawing
 * everything or announcing appended rows.
 */
package com.renrevik.business.main.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.view.RoundImageView;
import com.renrevik.business.main.me.bean.GoodsListBean;

import java.util.List;

/**
 * 商品管理列表适配器
 */
public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHold> {

    private Context context;
    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up in
     * the rows on the next redraw.
     */
    private List<GoodsListBean.Content.DataDTO> mData;
    private onItemBtnClickListener mOnItemBtnClickListener;

    public GoodsListAdapter(Context context, List<GoodsListBean.Content.DataDTO> data) {
        this.context = context;
        this.mData = data;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(List<GoodsListBean.Content.DataDTO> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * For appended pages, insertion is the previous row count. For example, insertion 10 with a
     * new list of 20 reports rows 10 to 19 as inserted.
     */
    public void setData(int insertion, List<GoodsListBean.Content.DataDTO> data) {
        this.mData = data;
        notifyItemRangeInserted(insertion, mData.size() - insertion);
    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.main_item_goods, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        // The status-dependent calls below take the item at this position. Each row's image is
        // loaded with the default goods picture both as the placeholder and on error.
        final GoodsListBean.Content.DataDTO item = mData.get(position);

        holder.tvGoodsTitle.setText(item.getGoodTitle());
        holder.tvGoodsPrice.setText("¥ " + item.getDiscountPrice());
        holder.tvGoodsSaleCount.setText("销量：" + item.getSales());
        holder.rivGoods.setRadius(4);
        Glide.with(context).load(item.getGoodHeadImage())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_goods_pic_default).error(R.mipmap.icon_goods_pic_default))
                .into(holder.rivGoods);

        //  按审核状态和上下架状态显示操作按钮
        if (item.getApproveStatus() == 2) {
            //  审核通过
            if (item.getShelfStatus() == 2) {
                //  下架状态
                holder.llGoodsBtn.setVisibility(View.VISIBLE);
                holder.tvGoodsEditOff.setVisibility(View.VISIBLE);
                holder.tvGoodsUp.setVisibility(View.GONE);

                // An approved item with shelf status 2 shows a single button labelled
                // off_the_shelf. Shelf status 1 shows two buttons, edit and put_on_the_shelf.
                holder.tvGoodsEditOff.setText(context.getString(R.string.off_the_shelf));
            } else if (item.getShelfStatus() == 1) {
                //  上架状态
                holder.llGoodsBtn.setVisibility(View.VISIBLE);
                holder.tvGoodsEditOff.setVisibility(View.VISIBLE);
                holder.tvGoodsUp.setVisibility(View.VISIBLE);

                holder.tvGoodsEditOff.setText(context.getString(R.string.edit));
                holder.tvGoodsUp.setText(context.getString(R.string.put_on_the_shelf));
            }
        } else if (item.getApproveStatus() == 1) {
            //  待审核
            holder.llGoodsBtn.setVisibility(View.GONE);
        } else if (item.getApproveStatus() == 3 || item.getApproveStatus() == 4) {
            //  审核未通过且下架
            holder.llGoodsBtn.setVisibility(View.VISIBLE);
            // Approval status 1 hides the whole button bar. Statuses 3 and 4 show only the edit
            // button.
            holder.tvGoodsEditOff.setVisibility(View.VISIBLE);
            holder.tvGoodsUp.setVisibility(View.GONE);

            holder.tvGoodsEditOff.setText(context.getString(R.string.edit));
        } else if (item.getApproveStatus() == 0) {
            //  草稿状态
            holder.llGoodsBtn.setVisibility(View.VISIBLE);
            // Draft status 0 shows edit and action_delete.
            holder.tvGoodsEditOff.setVisibility(View.VISIBLE);
            holder.tvGoodsUp.setVisibility(View.VISIBLE);

            holder.tvGoodsEditOff.setText(context.getString(R.string.edit));
            // The second button's label depends on the row's status, so the single upBtn callback
            // can mean putting an item on the shelf or deleting a draft. The listener must read
            // the item's status to tell which.
            holder.tvGoodsUp.setText(context.getString(R.string.action_delete));
        }

        holder.tvGoodsEditOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound.
                mOnItemBtnClickListener.editOffBtn(position);
            }
        });

        holder.tvGoodsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemBtnClickListener.upBtn(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemBtnClickListener.itemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return mData == null ? 0 : mData.size();
    }

    public void setOnItemBtnClickListener(onItemBtnClickListener onItemBtnClickListener) {
        mOnItemBtnClickListener = onItemBtnClickListener;
    }

    /**
     * Three callbacks, each keyed by adapter position: the first button, the second button, and a
     * tap anywhere on the row.
     */
    public interface onItemBtnClickListener {
        void editOffBtn(int position);

        void upBtn(int position);

        void itemClick(int position);
    }

    /**
     * Caches the row's view lookups so that binding does not search the layout again.
     */
    public static class ViewHold extends RecyclerView.ViewHolder {
        RoundImageView rivGoods;
        TextView tvGoodsTitle;
        TextView tvGoodsPrice;
        TextView tvGoodsSaleCount;
        TextView tvGoodsEditOff;
        TextView tvGoodsUp;
        LinearLayout llGoodsBtn;

        public ViewHold(@NonNull View itemView) {
            super(itemView);

            rivGoods = (RoundImageView) itemView.findViewById(R.id.riv_goods);
            tvGoodsTitle = (TextView) itemView.findViewById(R.id.tv_goods_title);
            tvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            tvGoodsSaleCount = (TextView) itemView.findViewById(R.id.tv_goods_sale_count);
            tvGoodsEditOff = (TextView) itemView.findViewById(R.id.tv_goods_edit_off);
            tvGoodsUp = (TextView) itemView.findViewById(R.id.tv_goods_up);
            llGoodsBtn = (LinearLayout) itemView.findViewById(R.id.ll_goods_btn);
        }
    }
}
