/*
 * Shows a non-cancelable, centered loading dialog with a transparent background that plays an
 * animated loading image through Glide.
 */
package com.renrevik.business.main.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.utils.Utils;

/**
 * 加载的dialog
 */
public class LoadingDialog extends Dialog {

    private Context mContext;
    private ImageView img_loading;

    /**
     * The context must be an Activity, because onCreate casts it to Activity before loading the
     * image.
     */
    public LoadingDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);


        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The window wraps its content and has a transparent background, so only the layout's own
        // views are drawn. Because neither the back key nor an outside touch can cancel it, the
        // caller must call dismiss() to close it.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        img_loading = findViewById(R.id.img_loading);
        // When the activity is already destroyed, the Glide load is skipped and the image view
        // stays empty.
        if (!Utils.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(R.mipmap.loading).into(img_loading);
        }


    }


}
