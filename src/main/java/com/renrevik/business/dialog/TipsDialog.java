/*
 * Shows a modal consent prompt whose body text holds two tappable titles that open in-app web
 * pages through ARouter. Agreeing dismisses the dialog and then calls the registered
 * OnAgreeClickListener. Declining dismisses it and exits the whole app through AppActivityManager.
 * Back and outside taps are disabled, so one of the two buttons is the only way to close it.
 * setOnAgreeClickListener must be called before the user can tap agree, since the agree handler
 * calls the listener directly.
 */
package com.renrevik.business.dialog;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renrevik.business.R;
import com.renrevik.business.main.base.utils.DisplayUtil;

public class TipsDialog extends Dialog {

    /**
     * Kept for system services, string and color resources, and the app exit call.
     */
    private Context mContext;
    public OnAgreeClickListener mOnAgreeClickListener;
    private TextView tvRuleTitle, tvRuleContent, tvNoAgree, tvAgree;

    public TipsDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dialog_tips);
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        Window window = getWindow();
        // The width is 85% of the horizontal resolution reported by DisplayUtil, so 1080 px gives
        // (int) 918.0 = 918 px; the height wraps the content.
        window.setLayout((int) (DisplayUtil.getResolutionX(mContext) * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the default dialog window background, so only what the layout itself draws is
        // visible around the content.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // Both flags are needed: the first blocks outside taps and the second blocks the back key,
        // forcing a button choice.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        tvRuleTitle = findViewById(R.id.tv_rule_title);
        tvRuleContent = findViewById(R.id.tv_rule_content);
        tvNoAgree = findViewById(R.id.tv_no_agree);
        tvAgree = findViewById(R.id.tv_agree);

        tvRuleContent.setText(getSpanText());
        // Without LinkMovementMethod the TextView does not deliver touches to the ClickableSpans,
        // so the two titles would not react.
        tvRuleContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvNoAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Declining does not just close the prompt; it shuts the app down through the
                // activity manager.
                AppActivityManager.getAppManager().AppExit(mContext);
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed first, so the listener runs with the prompt already
                // gone.
                mOnAgreeClickListener.onClick();
            }
        });
    }

    public void setOnAgreeClickListener(OnAgreeClickListener onAgreeClickListener) {
        this.mOnAgreeClickListener = onAgreeClickListener;
    }

    public interface OnAgreeClickListener {
        void onClick();
    }

    /**
     * Builds the body text from R.string.tip_content and attaches one clickable span per title.
     * Each span runs from the last "《" marker of its title to the last two-character closing
     * marker plus 2, so the closing bracket is included. For example, if "议》" starts at index 20,
     * the span ends at exclusive index 22 and covers index 21. The string must contain all four
     * markers.
     */
    private SpannableString getSpanText() {
        String str = mContext.getString(R.string.tip_content);
        int userStart = str.lastIndexOf("《用");
        int userEnd = str.lastIndexOf("议》");

        int privacyStart = str.lastIndexOf("《隐");
        int privacyEnd = str.lastIndexOf("策》");

        SpannableString mSpan = new SpannableString(str);

        ClickableSpan styleSpanPrivacy = new ClickableSpan() { //可点击部分样式
            @Override
            public void onClick(View widget) {
                // Opens the h5 route with the policy page, a back button and no share button.
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://docs.example/appfile/about/privacy-policy")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link color and underline; both are then overridden to
                // a fixed blue with no underline.
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_027aff));
                ds.setUnderlineText(false);
            }

        };
        mSpan.setSpan(styleSpanPrivacy, privacyStart, privacyEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan styleSpanAgreement = new ClickableSpan() { //可点击部分样式
            @Override
            public void onClick(View widget) {
                // Same h5 route as the other span, but with the agreement page.
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://docs.example/appfile/about/agreement")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_027aff));
                ds.setUnderlineText(false);
            }
        };

        mSpan.setSpan(styleSpanAgreement, userStart, userEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSpan;
    }
}
