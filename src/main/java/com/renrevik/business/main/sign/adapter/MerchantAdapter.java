/*
 * Lists merchants with their second-level category name, marks as selected the row whose merchant
 * code equals Utils.getMerchantCode(), and shows an approval-status badge for every listed status
 * except 2. The list is kept by reference and replaced through setData, which rebinds all rows; a
 * null list counts as empty. A row tap reaches the listener registered through setClickListener as
 * the position from bind time.
 */
package com.renrevik.business.main.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevik.business.main.R;
import com.renrevik.business.main.base.bean.MerchantListBean;
import com.renrevik.business.main.base.utils.Utils;

import java.util.List;

public class MerchantAdapter extends RecyclerView.Adapter<MerchantAdapter.ViewHold> {
    private Context context;
    private List<MerchantListBean.ContentDTO.MerchantListDTO> mData;
    private mOnItemClickListener mOnItemClickListener;


    public MerchantAdapter(Context context, List<MerchantListBean.ContentDTO.MerchantListDTO> merchantList) {
        this.context = context;
        this.mData = merchantList;
    }

    public void setData(List<MerchantListBean.ContentDTO.MerchantListDTO> dtoList) {
        this.mData = dtoList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_merchant_name, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(ViewHold holder, final int position) {
        // RecyclerView binds only positions below getItemCount, so the list is non-null here.
        MerchantListBean.ContentDTO.MerchantListDTO bean = mData.get(position);

        // 当前登录的商户高亮显示
        if (bean.getMerchantCode().equals(Utils.getMerchantCode())){
            // Selected state is set in both branches because holders are recycled and would
            // otherwise keep the previous row's highlight.
            holder.tvMerchantName.setSelected(true);
        }else {
            holder.tvMerchantName.setSelected(false);
        }
        holder.tvMerchantName.setText(bean.getMerchantName());
        holder.tvSecondCategoryName.setText(bean.getSecondCategoryName());

        //        审核状态：0-待提交；1-待审核；2-审核通过；3-审核拒绝；4-冻结
        switch (bean.getApproveStatus()) {
            // Each visible case sets visibility, text and colour together, since a recycled holder
            // may still carry the badge of another status; statuses 0 and 1 share one colour, and
            // 3 and 4 share another.
            case 0:
                holder.rlMerchantStatus.setVisibility(View.VISIBLE);
                holder.tvMerchantStatus.setText("待提交");
                holder.tvMerchantStatus.setTextColor(context.getResources().getColor(R.color.color_027aff));
                break;
            case 1:
                holder.rlMerchantStatus.setVisibility(View.VISIBLE);
                holder.tvMerchantStatus.setText("待审核");
                holder.tvMerchantStatus.setTextColor(context.getResources().getColor(R.color.color_027aff));
                break;
            case 2:
                // Status 2 hides the whole badge container; the text from an earlier bind stays
                // but cannot be seen.
                holder.rlMerchantStatus.setVisibility(View.GONE);
                break;
            case 3:
                holder.rlMerchantStatus.setVisibility(View.VISIBLE);
                holder.tvMerchantStatus.setText("审核拒绝");
                holder.tvMerchantStatus.setTextColor(context.getResources().getColor(R.color.color_fc393e));
                break;
            case 4:
                holder.rlMerchantStatus.setVisibility(View.VISIBLE);
                holder.tvMerchantStatus.setText("冻结");
                holder.tvMerchantStatus.setTextColor(context.getResources().getColor(R.color.color_fc393e));
                break;
        }

        // The whole row is clickable here, whereas CategoryAdapter listens on an inner layout. The
        // captured position stays correct because setData rebinds every row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a row can be tapped.
                mOnItemClickListener.itemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHold extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder in the constructor, so binding only assigns
         * values to them.
         */
        TextView tvMerchantName, tvSecondCategoryName, tvMerchantStatus;
        RelativeLayout rlMerchantStatus;

        /**
         * Expects item_merchant_name to contain all four ids; any view that is missing leaves its
         * field null.
         */
        public ViewHold(View itemView) {
            super(itemView);
            tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
            tvSecondCategoryName = itemView.findViewById(R.id.tv_second_category_name);
            tvMerchantStatus = itemView.findViewById(R.id.tv_merchant_status);
            rlMerchantStatus = itemView.findViewById(R.id.rl_merchant_status);
        }
    }

    public void setClickListener(mOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface mOnItemClickListener {
        void itemClick(int position);
    }
}
