/*
 * Consent dialog whose text holds two tappable titles, each opening an in-app web page, above
 * agree and disagree buttons. Back and outside touches are disabled, so the user can only leave
 * through the two buttons. Disagree exits the app through AppActivityManager. Agree dismisses the
 * dialog and calls the listener given to setOnAgreeClickListener. That listener has to be set
 * before the dialog can be tapped; SplashActivity sets it right after construction.
 */
package com.renrevik.business.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renrevik.business.main.base.utils.DisplayUtil;

public class TipsDialog extends Dialog {
    private Context mContext;
    private TextView tvRuleTitle;
    private TextView tvRuleContent;
    private TextView tvNoAgree;
    private TextView tvAgree;

    public TipsDialog(Context context) {
        super(context);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dialog_tips);

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The width is 85% of the horizontal resolution from DisplayUtil, truncated to an int. For
        // example, a 1080-pixel screen gives (int) 918.0 = 918.
        int widthPixels = (int) (DisplayUtil.getResolutionX(mContext) * 0.85);
        getWindow().setLayout(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent window background leaves only the layout's own drawing visible around
        // its content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // Both flags are off, so the user must choose; there is no way to skip the decision.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        tvRuleTitle = (TextView) findViewById(R.id.tv_rule_title);
        tvRuleContent = (TextView) findViewById(R.id.tv_rule_content);
        tvNoAgree = (TextView) findViewById(R.id.tv_no_agree);
        tvAgree = (TextView) findViewById(R.id.tv_agree);

        // LinkMovementMethod is what routes taps to the ClickableSpans. Without it the titles are
        // only coloured.
        tvRuleContent.setText(getSpanText());
        tvRuleContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvNoAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Declining closes the whole app, not just this dialog.
                AppActivityManager.getAppManager().AppExit(mContext);
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before control is handed back. In SplashActivity the
                // callback starts the delayed start-up.
                mOnAgreeClickListener.onClick();
            }
        });
    }

    public interface OnAgreeClickListener {
        void onClick();
    }

    public OnAgreeClickListener mOnAgreeClickListener;

    public void setOnAgreeClickListener(OnAgreeClickListener onAgreeClickListener) {
        this.mOnAgreeClickListener = onAgreeClickListener;
    }


    /**
     * Finds each title by its opening and closing two-character markers using lastIndexOf, so the
     * last occurrence wins if a title repeats. The end is the closing marker's index plus 2, so
     * both closing characters fall inside the span. For example, markers at 10 and 18 give the
     * range [10, 20). Both titles must be present in tip_content, because lastIndexOf returns -1
     * when a marker is missing.
     */
    private SpannableString getSpanText() {
        String agreementText = mContext.getString(R.string.tip_content);
        int agreementStart = agreementText.lastIndexOf("《用");
        int agreementEnd = agreementText.lastIndexOf("议》");
        int privacyStart = agreementText.lastIndexOf("《隐");
        int privacyEnd = agreementText.lastIndexOf("策》");
        SpannableString spannableString = new SpannableString(agreementText);
        spannableString.setSpan(new ClickableSpan() {
            @Override

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link colour comes from resources and the underline is removed; this is
                // applied every time the span is drawn.
                ds.setColor(mContext.getResources().getColor(R.color.color_027aff));//链接文字颜色
                ds.setUnderlineText(false);//去掉下划线  true 有下划线 ，false则没有
            }

            @Override
            public void onClick(View widget) {
                // Opens the privacy-policy page in the in-app web route with a back button and no
                // share button.
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://portal.example/appfile/about/privacy-policy")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }
        }, privacyStart, privacyEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override

                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(mContext.getResources().getColor(R.color.color_027aff));//链接文字颜色
                                        ds.setUnderlineText(false);//去掉下划线  true 有下划线 ，false则没有
                                    }

                                    @Override
                                    public void onClick(View widget) {
                                        // The same web route as above, but showing the user
                                        // agreement page.
                                        ARouter.getInstance().build("/app/qddBusiness/h5")
                                                .withString("url", "https://portal.example/appfile/about/agreement")
                                                .withBoolean("isShowBackBtn", true)
                                                .withBoolean("isShowShareBtn", false)
                                                .navigation();
                                    }
                                }
                , agreementStart, agreementEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spannableString;
    }
}
