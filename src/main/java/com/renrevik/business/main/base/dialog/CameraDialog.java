/*
 * Shows a dialog docked to the bottom of the screen with three text buttons. Take and select
 * forward the tap to a caller-supplied OnSelClickListener, and cancel closes the dialog. Views are
 * found and listeners attached in onCreate, after setContentView. Neither forwarding button
 * dismisses, so the listener decides when to close it.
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

public class CameraDialog extends Dialog {

    private Context mContext;
    private TextView tvTakePicture;         // 拍照
    private TextView tvSelectPicture;       // 选择
    private TextView tvCancelDialog;        // 取消

    public CameraDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Full width with content height, a transparent backdrop so only the layout's own drawing
        // shows, and bottom gravity to dock it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        // Back press and outside taps close it without calling the listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Must follow setContentView, since findViewById searches the layout set there.
        initView();

        tvTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called without a null check, so the listener must be set before the first tap.
                mOnSelClickListener.onTakeClick();
            }
        });
        tvSelectPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnSelClickListener.onSelectClick();
            }
        });
        tvCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    private void initView() {
        tvTakePicture = findViewById(R.id.tv_take_picture);
        tvSelectPicture = findViewById(R.id.tv_select_picture);
        tvCancelDialog = findViewById(R.id.tv_cancel_dialog);
    }

    public void setOnSelClickListener(OnSelClickListener listener) {
        mOnSelClickListener = listener;
    }

    /**
     * Public, so it can also be assigned directly; null until set.
     */
    public OnSelClickListener mOnSelClickListener;

    public interface OnSelClickListener {
        void onTakeClick();                 // 拍照

        void onSelectClick();               // 选择
    }
}
