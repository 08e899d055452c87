/*
 * Asks for consent again after the privacy terms change. The window setup and button behaviour
 * match TipsDialog, but the layout is different. Three text views are filled from separate string
 * resources. In each of them the privacy-policy title becomes a link to the in-app web page; no
 * user-agreement link is made. Agree dismisses the dialog and calls the listener from
 * setOnAgreeClickListener, and disagree exits the app.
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

/**
 * Function: 隐私协议弹窗新板块更改后，需提醒用户
 */

public class TipsDialogNew extends Dialog {
    private Context mContext;
    private TextView tvRuleTitle;
    private TextView tvRuleContent;
    private TextView tvRuleContent1;
    private TextView tvRuleContent2;
    private TextView tvRuleContent3;
    private TextView tvNoAgree;
    private TextView tvAgree;

    public TipsDialogNew(Context context) {
        super(context);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tips_new);

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Width is 85% of DisplayUtil's horizontal resolution, truncated; a 720-pixel screen gives
        // (int) 612.0 = 612.
        int widthPixels = (int) (DisplayUtil.getResolutionX(mContext) * 0.85);
        getWindow().setLayout(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so only the two buttons close the dialog.
        setCancelable(false);

        tvRuleTitle = (TextView) findViewById(R.id.tv_rule_title);
        tvRuleContent = (TextView) findViewById(R.id.tv_rule_content);
        tvRuleContent1 = (TextView) findViewById(R.id.tv_rule_content1);
        tvRuleContent2 = (TextView) findViewById(R.id.tv_rule_content2);
        tvRuleContent3 = (TextView) findViewById(R.id.tv_rule_content3);
        tvNoAgree = (TextView) findViewById(R.id.tv_no_agree);
        tvAgree = (TextView) findViewById(R.id.tv_agree);

        // Each string goes through getSpanText separately, so each one must contain the privacy
        // title markers.
        tvRuleContent.setText(getSpanText(mContext.getString(R.string.tip_content_new)));
        tvRuleContent2.setText(getSpanText(mContext.getString(R.string.tip_content_new2)));
        tvRuleContent3.setText(getSpanText(mContext.getString(R.string.tip_content_new3)));

        // LinkMovementMethod has to be set on every text view that holds a span; otherwise its
        // title would not react to taps.
        tvRuleContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvRuleContent2.setMovementMethod(LinkMovementMethod.getInstance());
        tvRuleContent3.setMovementMethod(LinkMovementMethod.getInstance());

        tvNoAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Declining ends the app through AppActivityManager, not just the dialog.
                AppActivityManager.getAppManager().AppExit(mContext);
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismiss first, then resume start-up through the listener that SplashActivity
                // sets before show().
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
     * Marks only the privacy title, located by its two-character markers with lastIndexOf, so a
     * repeated title links only its last copy. Adding 2 to the closing marker's index keeps both
     * closing characters inside the span; markers at 4 and 12 give [4, 14). lastIndexOf returns -1
     * when a marker is missing from content.
     */
    private SpannableString getSpanText(String content) {

        int privacyStart = content.lastIndexOf("《隐");
        int privacyEnd = content.lastIndexOf("策》");
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ClickableSpan() {
            @Override

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link colour from resources, with no underline.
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

        return spannableString;
    }
}
