/*
 * Shows a centered dialog with a title and two buttons, both of which only dismiss it; no listener
 * is offered. The title is kept from the constructor and applied in onCreate once the views exist.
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

public class CommonImageTwoBtnDialog extends Dialog {

    private Context mContext;
    private String title;               // 标题
    private TextView tvTwoBtnTitle;     // 标题
    private TextView tvTwoBtnOk;        // 确定
    private TextView tvTwoBtnBack;      // 返回

    public CommonImageTwoBtnDialog(Context context, String title) {
        super(context);
        mContext = context;
        // Held until onCreate, because the title view does not exist before setContentView.
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_image_two_btn);
        // Runs right after setContentView so the three lookups find this layout's views.
        initView();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is 65% of DisplayUtil.getResolutionX: a value of 1080 gives (int)(1080 * 0.65) =
        // 702 pixels, and the cast drops any fraction.
        getWindow().setLayout((int) (DisplayUtil.getResolutionX(mContext) * 0.65), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // Back press and outside taps are ignored, leaving the two buttons as the only user way
        // out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        tvTwoBtnTitle.setText(title);

        tvTwoBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvTwoBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initView() {
        tvTwoBtnTitle = findViewById(R.id.tv_two_btn_title);
        tvTwoBtnOk = findViewById(R.id.tv_two_btn_ok);
        tvTwoBtnBack = findViewById(R.id.tv_two_btn_back);
    }
}
