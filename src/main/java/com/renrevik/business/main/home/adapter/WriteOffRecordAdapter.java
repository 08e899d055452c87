/*
 * Turns a list of verification records into list rows showing the verify code, operator, time,
 * order number, price, product title and product image. The caller keeps and mutates the list; one
 * setData overload redraws everything and the other reports only rows appended after a given
 * position.
 */
package com.renrevik.business.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.bean.WriteOffRecordBean;
import com.renrevik.business.main.base.view.RoundImageView;

import java.util.List;

public class WriteOffRecordAdapter extends RecyclerView.Adapter<WriteOffRecordAdapter.ViewHold> {
    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to the same list show up at the
     * next bind or notify.
     */
    private List<WriteOffRecordBean.ContentBean.DataDTO> mData;

    public WriteOffRecordAdapter(Context context, List<WriteOffRecordBean.ContentBean.DataDTO> mData) {
        this.context = context;
        this.mData = mData;
    }

    public void setData(List<WriteOffRecordBean.ContentBean.DataDTO> mData){
        this.mData = mData;
        this.notifyDataSetChanged();
    }

    /**
     * The list must not be null, and rows before start must be unchanged. For example, with 10
     * rows already shown and a list now holding 20, start 10 reports 10 inserted rows at positions
     * 10 to 19.
     */
    public void setData(int start, List<WriteOffRecordBean.ContentBean.DataDTO> mData){
        this.mData = mData;
        // 只通知从 start 开始新追加的条目
        this.notifyItemRangeInserted(start,mData.size() - start);
    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_item_record, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        WriteOffRecordBean.ContentBean.DataDTO dataDTO = mData.get(position);
        holder.tvWriteOffNo.setText("核销编号：" + dataDTO.getVerifyCode());
        holder.tvWriteOffPeople.setText(dataDTO.getMerchantUserCode());
        holder.tvWriteOffTime.setText(dataDTO.getCreateTime());
        holder.tvOrderNo.setText("订单编号：" + dataDTO.getOrderCode());
        // The amount is shown as returned, after a yuan sign, with no formatting.
        holder.tvOrderPrice.setText("¥ " + dataDTO.getPayAmount());
        holder.tvGoodsTitle.setText(dataDTO.getGoodTitle());
        holder.rivGoods.setRadius(4);
        // The same default picture covers both the loading state and a failed load.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_goods_pic_default)// 使用占位图片
                .error(R.mipmap.icon_goods_pic_default);// 使用占位图片
        // The record carries only a relative image path, which is appended to a fixed base address
        // before loading into the row's image view.
        Glide.with(context).load("https://res.example/" + dataDTO.getGoodHeadImage()).apply(options).into(holder.rivGoods);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up each row's views once when the row is created, so binding only sets values.
     */
    public static class ViewHold extends RecyclerView.ViewHolder {
        // 核销编号
        TextView tvWriteOffNo;
        // 核销人员
        TextView tvWriteOffPeople;
        // 核销时间
        TextView tvWriteOffTime;
        // 订单编号
        TextView tvOrderNo;
        // 订单价格
        TextView tvOrderPrice;
        /**
         * Product image.
         */
        RoundImageView rivGoods;
        // 商品标题
        TextView tvGoodsTitle;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            tvWriteOffNo = itemView.findViewById(R.id.tv_write_off_no);
            tvWriteOffPeople = itemView.findViewById(R.id.tv_write_off_people);
            tvWriteOffTime = itemView.findViewById(R.id.tv_write_off_time);
            tvOrderNo = itemView.findViewById(R.id.tv_order_no);
            tvOrderPrice = itemView.findViewById(R.id.tv_order_price);
            rivGoods = itemView.findViewById(R.id.riv_goods);
            tvGoodsTitle = itemView.findViewById(R.id.tv_goods_title);
        }
    }
}
