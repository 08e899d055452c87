/*
 * First step of account cancellation. The user must tick an agreement box, whose tip text embeds a
 * link that opens the agreement in an H5 page, and then confirm in a two-button dialog. Confirming
 * requests an SMS code for the stored phone; only a successful response routes to the code-entry
 * screen, and a failure shows the server or error message. isCheck gates the next button and
 * mirrors the selected state of the checkbox image.
 */
package com.renrevik.business.main.me.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.SmsCodeBean;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Route(path = "/app/qddBusiness/cancelAccount")
public class CancelAccountActivity extends BaseActivity {

    private ImageView imgBack;
    private TextView tvTitleName;
    private ImageView imgRight;
    private TextView tvRight;
    private View viewBar;
    private LinearLayout llCancelAccountProtocol;
    private ImageView imgCancelAccountProtocol;
    private TextView cbCancelAccountProtocol;
    private TextView btnCancelAccountNext;
    /**
     * Starts unticked, so the next button shows the tip toast until the box is tapped once; it
     * must stay in step with imgCancelAccountProtocol's selected state.
     */
    private boolean isCheck = false;

    @Override
    public void initData(Bundle bundle) {
        initView();
        //沉浸式状态栏
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();
        tvTitleName.setText(getString(R.string.apply_cancel_account));
        cbCancelAccountProtocol.setText(getSpanText());
        // Without LinkMovementMethod the ClickableSpan in the tip text would be drawn but would
        // not receive taps.
        cbCancelAccountProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgCancelAccountProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and the image's selected state together: the first tap selects,
                // and a second tap deselects.
                if (!isCheck) {
                    imgCancelAccountProtocol.setSelected(true);
                    isCheck = true;
                } else {
                    imgCancelAccountProtocol.setSelected(false);
                    isCheck = false;
                }
            }
        });
        btnCancelAccountNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck) {
                    // Only the agree callback is wired, so only that button calls loadSendCode
                    // from this dialog.
                    CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, getString(R.string.cancel_account_dialog), getString(R.string.sure_cancel_account), getString(R.string.cancel));
                    commonTwoBtnDialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                        @Override
                        public void onClick() {
                            loadSendCode();
                        }
                    });
                    commonTwoBtnDialog.show();
                } else {
                    showTs(getString(R.string.cancel_account_tip_toast));
                }
            }
        });

    }

    /**
     * 发送验证码
     */
    private void loadSendCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("cellPhone", Utils.getUserPhone());
        HttpHelper.post(ApiUrl.sendCloseAccountSmsCode, map, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                SmsCodeBean smsCodeBean = new Gson().fromJson(jsonObject.toString(), SmsCodeBean.class);
                if (smsCodeBean != null) {
                    // Navigation happens only after the code was sent, which is why the next
                    // screen starts its countdown without sending a code; this screen is not
                    // finished, so back returns here.
                    if (smsCodeBean.isSuccess()) {
                        //下一页
                        ARouter.getInstance().build("/app/qddBusiness/applyCancelAccount").navigation();
                    } else {
                        showTs(smsCodeBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showTs(errorMsg);

            }
        });
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Makes characters 7 to 12 of the tip clickable (end index 13 is exclusive). The resource
     * string must be at least 13 characters long or setSpan throws IndexOutOfBoundsException, and
     * changing its wording means moving these indices.
     */
    private SpannableString getSpanText() {
        String str = getString(R.string.cancel_account_tip);
        SpannableString spannableString = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Opens the agreement in the in-app web page with a back button and no share
                // button.
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://app.example/appfile/about/logout-agreement")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Calls super first to keep the base styling, then replaces the color and removes
                // the underline.
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_1A1A1A));
                ds.setUnderlineText(false);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from becoming
        // clickable.
        spannableString.setSpan(clickableSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    @Override
    public int getLayoutId() {
        return R.layout.main_act_cancel_account;
    }

    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        imgBack = findViewById(R.id.img_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        llCancelAccountProtocol = findViewById(R.id.ll_cancel_account_protocol);
        imgCancelAccountProtocol = findViewById(R.id.img_cancel_account_protocol);
        cbCancelAccountProtocol = findViewById(R.id.cb_cancel_account_protocol);
        btnCancelAccountNext = findViewById(R.id.btn_cancel_account_next);
    }
}
