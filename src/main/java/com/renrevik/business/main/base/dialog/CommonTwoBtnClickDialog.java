/*
 * Shows a centered confirm dialog with a title and two caller-labelled buttons. Each button
 * dismisses the dialog and then reports to OnAgreeClickListener: sure through onClick and cancel
 * through onCancelClick, so the caller learns which one closed it. Texts are kept from the
 * constructor and applied in onCreate after the view lookups.
 */
package com.renrevik.business.main.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrevik.business.main.R;
import com.renrevik.business.main.base.utils.DisplayUtil;

public class CommonTwoBtnClickDialog extends Dialog {

    private Context mContext;
    private TextView tvCommonTitle;     // 标题
    private TextView tvCancel;          // 取消
    private TextView tvSure;            // 确定
    private String noTip;               // 按钮
    private String yesTip;               // 按钮
    private String mTitle;              // 标题

    /**
     * Argument order is title, yesTip, noTip: yesTip labels the sure button and noTip the cancel
     * button.
     */
    public CommonTwoBtnClickDialog(Context context, String title, String yesTip, String noTip) {
        super(context);
        mContext = context;
        mTitle = title;
        this.yesTip = yesTip;
        this.noTip = noTip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_two_btn);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is 65% of DisplayUtil.getResolutionX: 1080 gives (int)(1080 * 0.65) = 702 pixels.
        getWindow().setLayout((int) (DisplayUtil.getResolutionX(mContext) * 0.65), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Back press and outside taps are ignored, so every user close goes through one of the two
        // callbacks.
        setCancelable(false);

        tvCommonTitle = findViewById(R.id.tv_common_title);
        tvCancel = findViewById(R.id.tv_cancel);
        tvSure = findViewById(R.id.tv_sure);

        tvCommonTitle.setText(mTitle);
        tvSure.setText(yesTip);
        tvCancel.setText(noTip);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Both buttons call the listener without a null check, so it must be set before
                // the dialog is tapped.
                mOnAgreeClickListener.onCancelClick();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mOnAgreeClickListener.onClick();
            }
        });
    }

    public void setOnAgreeClickListener(OnAgreeClickListener listener) {
        mOnAgreeClickListener = listener;
    }

    public OnAgreeClickListener mOnAgreeClickListener;

    /**
     * Implementers supply both methods, since each button calls its own one.
     */
    public interface OnAgreeClickListener {
        void onClick();

        void onCancelClick();
    }
}
