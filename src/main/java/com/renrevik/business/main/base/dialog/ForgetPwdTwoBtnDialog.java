/*
 * Shows a centered dialog with three text buttons. The code-login and forget-password buttons each
 * dismiss the dialog and then call their own method on OnAgreeClickListener, and the cancel button
 * only dismisses. Views are found and listeners attached in onCreate, after setContentView.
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

public class ForgetPwdTwoBtnDialog extends Dialog {

    private Context mContext;
    private TextView tvCodeLogin;           // 验证码登录
    private TextView tvForgetPassword;      // 忘记密码
    private TextView tvCancel;              // 取消

    /**
     * 忘记密码、验证码登录 dailog
     */
    public ForgetPwdTwoBtnDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forget_pwd_two_btn);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is 75% of DisplayUtil.getResolutionX: 1080 gives (int)(1080 * 0.75) = 810 pixels.
        getWindow().setLayout((int)(DisplayUtil.getResolutionX(mContext) * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Back press and outside taps are ignored, so one of the three buttons must close it.
        setCancelable(false);

        // These lookups must follow setContentView, or findViewById finds nothing and the
        // setOnClickListener calls below fail.
        tvCodeLogin = findViewById(R.id.tv_code_login);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        tvCancel = findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without touching the listener, so cancel works even when none is set.
                dismiss();
            }
        });

        tvCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Called after dismiss without a null check, so the listener must be set before
                // either forwarding button is tapped.
                mOnAgreeClickListener.onCodeLoginClick();
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mOnAgreeClickListener.onForgetPwdClick();
            }
        });
    }

    public void setOnAgreeClickListener(OnAgreeClickListener listener) {
        mOnAgreeClickListener = listener;
    }

    public OnAgreeClickListener mOnAgreeClickListener;

    public interface OnAgreeClickListener {
        void onForgetPwdClick();

        void onCodeLoginClick();
    }
}
