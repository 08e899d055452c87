/*
 * Shows a centered dialog with a title and one button labelled by the caller. Tapping the button
 * dismisses the dialog and then calls OnAgreeClickListener.onClick. Title and label are kept from
 * the constructor and written to the views in onCreate.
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

public class CommonOkDialog extends Dialog {

    private Context mContext;
    private String title;               // 标题
    private String btnText;             // 按钮
    private TextView tvCommonOneBtnTitle;     // 标题
    private TextView tvOkDialog;        // 确定

    public CommonOkDialog(Context context, String title, String text) {
        super(context);
        mContext = context;
        this.title = title;
        btnText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_ok);
        initView();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is 75% of DisplayUtil.getResolutionX: a value of 720 gives (int)(720 * 0.75) = 540
        // pixels.
        getWindow().setLayout((int) (DisplayUtil.getResolutionX(mContext) * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Back press and outside taps are ignored, so the button is the only user way to close it
        // and the callback runs on each such close.
        setCancelable(false);

        tvCommonOneBtnTitle.setText(title);
        tvOkDialog.setText(btnText);

        tvOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first, so the dialog still closes if the callback throws.
                dismiss();
                // Called without a null check, so setOnAgreeClickListener must run before the tap.
                mOnAgreeClickListener.onClick();
            }
        });
    }

    private void initView() {
        tvCommonOneBtnTitle = findViewById(R.id.tv_common_one_btn_title);
        tvOkDialog = findViewById(R.id.tv_ok_dialog);
    }

    public void setOnAgreeClickListener(OnAgreeClickListener listener) {
        mOnAgreeClickListener = listener;
    }

    public OnAgreeClickListener mOnAgreeClickListener;

    public interface OnAgreeClickListener {
        void onClick();
    }
}
