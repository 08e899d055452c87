/*
 * Shows a centered consent dialog whose text has two tappable ranges, and each range opens an
 * in-app H5 page through ARouter. Below the text are a disagree button and an agree button. Both
 * buttons dismiss the dialog, and only the agree button then calls the registered
 * OnAgreeClickListener. The dialog cannot be cancelled by the back key or an outside touch, so
 * tapping one of the two buttons is the only way to close it.
 */
package com.renrevik.business.main.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.utils.DisplayUtil;

public class PolicyTwoBtnDialog extends Dialog {

    private Context mContext;
    private TextView tvDialogContent;
    private TextView tvCancel;

    /**
     * Keeps the context for reading strings, colors and screen size when onCreate runs.
     */
    public PolicyTwoBtnDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_policy_two_btn);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The width is three quarters of the horizontal resolution, for example (int) (1080 *
        // 0.75) = 810 pixels, and the height follows the content.
        getWindow().setLayout((int) (DisplayUtil.getResolutionX(mContext) * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        tvCancel = findViewById(R.id.tv_no_agree);
        // tvSure is declared further down in the class, next to the listener field.
        tvSure = findViewById(R.id.tv_agree);
        tvDialogContent = findViewById(R.id.tv_dialog_content);
        // The spans only react to taps once LinkMovementMethod is set on the view. Without it the
        // text would render in the link color but clicks would do nothing.
        tvDialogContent.setText(getSpanText());
        //开启超链接模式
        tvDialogContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagree only closes the dialog and notifies no one, so the caller cannot tell a
                // refusal from the dialog never being answered.
                dismiss();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. setOnAgreeClickListener must
                // be called before the dialog is shown, because the field is invoked without a
                // null check.
                dismiss();
                mOnAgreeClickListener.onClick();
            }
        });

    }

    /**
     * Marks characters 20 to 26 and 27 to 33 of the login_tip_dialog string as links. These
     * offsets are fixed, so any change to the string's wording must move them too. A string
     * shorter than 33 characters makes setSpan throw IndexOutOfBoundsException.
     */
    private SpannableString getSpanText() {
        final String str = mContext.getString(R.string.login_tip_dialog);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Builds a route carrying the page URL and flags that show the back button and
                // hide the share button. navigation() then resolves the route and opens the page.
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://web.merchant.example/appfile/about/agreement")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default span styling, then overrides the color and removes the
                // underline, so the link looks like colored plain text.
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_027aff));
                ds.setUnderlineText(false);
            }
        }, 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span repeats the first one's behavior and style for the other page, over the
        // range starting right after the first span.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://web.merchant.example/appfile/about/privacy-policy")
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
        }, 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private TextView tvSure;


    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnAgreeClickListener(OnAgreeClickListener onAgreeClickListener) {
        mOnAgreeClickListener = onAgreeClickListener;
    }

    /**
     * The field is public, so it can also be assigned directly without the setter.
     */
    public OnAgreeClickListener mOnAgreeClickListener;

    public interface OnAgreeClickListener {
        void onClick();
    }
}
