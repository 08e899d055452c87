/*
 * Shows a centered dialog with an image, a title and one button labelled by the caller. Tapping
 * the button dismisses the dialog and then calls OnAgreeClickListener.onClick. Constructor values
 * are held until onCreate, where initView finds the views and the values are filled in.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevik.business.main.R;
import com.renrevik.business.main.base.utils.DisplayUtil;

public class CommonOneBtnDialog extends Dialog {

    private Context mContext;
    private String title;               // 标题
    private String btnText;             // 按钮
    private int imageResource;          // 图片
    private TextView tvCommonOneBtnTitle;     // 标题
    private TextView tvOkDialog;        // 确定
    private ImageView imgOneBtn;        // 图片

    public CommonOneBtnDialog(Context context, String title, int image, String text) {
        super(context);
        mContext = context;
        this.title = title;
        btnText = text;
        // A drawable resource id, passed to setImageResource in onCreate.
        imageResource = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_one_btn);
        initView();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is 75% of DisplayUtil.getResolutionX: a value of 1440 gives (int)(1440 * 0.75) =
        // 1080 pixels.
        getWindow().setLayout((int) (DisplayUtil.getResolutionX(mContext) * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // With back press and outside taps ignored, the button is the only user way to close it.
        setCancelable(false);

        // Runs after initView, which must already have found imgOneBtn in the layout.
        imgOneBtn.setImageResource(imageResource);
        tvCommonOneBtnTitle.setText(title);
        tvOkDialog.setText(btnText);

        tvOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling back, so the dialog closes even if the callback throws.
                dismiss();
                // No null check here, so set the listener before the dialog can be tapped.
                mOnAgreeClickListener.onClick();
            }
        });
    }

    private void initView() {
        tvCommonOneBtnTitle = findViewById(R.id.tv_common_one_btn_title);
        tvOkDialog = findViewById(R.id.tv_ok_dialog);
        imgOneBtn = findViewById(R.id.img_one_btn);
    }

    public void setOnAgreeClickListener(OnAgreeClickListener listener) {
        mOnAgreeClickListener = listener;
    }

    public OnAgreeClickListener mOnAgreeClickListener;

    public interface OnAgreeClickListener {
        void onClick();
    }
}
