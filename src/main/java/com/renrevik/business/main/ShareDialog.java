/*
 * Bottom sheet with two share options, save image and cancel, each reported through
 * OnSelClickListener. onCreate makes the window full width, sized to its content, transparent and
 * anchored to the bottom, and lets a touch outside cancel it. The click handlers call the listener
 * directly, so setOnSelClickListener must be called before the user can tap an option.
 */
package com.renrevik.business.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareDialog extends Dialog {

    private TextView tvCancelDialog;
    private Context mContext;
    private LinearLayout llShareWechat;
    private LinearLayout llShareWechatMoments;
    private LinearLayout llSaveImage;

    public OnSelClickListener mOnSelClickListener;

    public ShareDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dialog_share);

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();

        // Both share options notify the listener first and then dismiss the dialog.
        llShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSelClickListener.onWechatClick();
                dismiss();
            }
        });

        llShareWechatMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSelClickListener.onMomentsClick();
                dismiss();
            }
        });

        // Save image dismisses the dialog before it calls the listener.
        llSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnSelClickListener.onSaveImageClick();
            }
        });

        // Cancel only notifies the listener and does not dismiss the dialog itself, so the
        // listener must close it.
        tvCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSelClickListener.onCloseClick();
            }
        });

    }

    private void initView() {
        tvCancelDialog = findViewById(R.id.tv_cancel_dialog);
        llShareWechat = findViewById(R.id.ll_share_wechat);
        llShareWechatMoments = findViewById(R.id.ll_share_wechat_moments);
        llSaveImage = findViewById(R.id.ll_save_image);
    }

    /**
     * Each method matches one row of main_dialog_share; implementations receive the tap with no
     * extra data.
     */
    public interface OnSelClickListener {

        void onWechatClick();

        void onMomentsClick();

        void onSaveImageClick();

        void onCloseClick();
    }

    /**
     * Replaces any earlier listener; it must be set before the dialog is shown.
     */
    public void setOnSelClickListener(OnSelClickListener dialogListener) {
        this.mOnSelClickListener = dialogListener;
    }

}
