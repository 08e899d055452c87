/*
 * Registers an account from a phone number and an SMS code. initData binds the views, styles the
 * status bar, builds the clickable agreement text and installs the listeners. The get-code control
 * posts to the SMS endpoint, and on success it starts a 60-second countdown driven by handler; the
 * control's selected state blocks new requests until the countdown ends. The register button is
 * enabled only when the phone field has 11 characters and the code field has 6, and a tap also
 * needs the policy checkbox. A successful registration stores the returned credentials, closes a
 * live LoginActivity, opens the settled-type page and finishes this one.
 */
package com.renrevik.business.main.sign.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.LoginBean;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.NumberUtils;
import com.renrevik.business.main.base.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opened through this ARouter path. newP returns null, so there is no presenter and all request
 * and view logic lives in this class.
 */
@Route(path = "/app/qddBusiness/registerAccount")
public class RegisterActivity extends BaseActivity {
    private View viewBar;
    private ImageView imgBack;
    private TextView tvTitleName;
    private TextView tvRightName;
    private EditText etRegisterPhone;
    private EditText etRegisterCode;
    private LinearLayout llRegisterProtocol;
    private ImageView imgCbLoginProtocol;
    private TextView tvLoginProtocol;
    private TextView tvRegisterBtn;
    private TextView tvRegisterGetCode;

    /**
     * Kept in step with imgCbLoginProtocol's selected state. The register click reads it and
     * refuses to submit while it is false.
     */
    private boolean isSelPolicy = false;//协议选中状态

    /**
     * Seconds left before another code may be requested. It is set to 60 after a successful send
     * and counted down by handler.
     */
    private int counter = 0;//短信发送倒计时
    /**
     * Ticks once per second. The send callback sets counter to 60 and sends an immediate message,
     * so the label reads "59s" at once. About 59 seconds later the 60th message reaches 0,
     * restores the selected state and the retry label, and stops. Deselecting the view during the
     * countdown makes the get-code click ignore taps.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (counter > 0) {
                counter--;
                tvRegisterGetCode.setText(counter + "s");
                tvRegisterGetCode.setSelected(false);
                if (counter == 0) {
                    tvRegisterGetCode.setSelected(true);
                    tvRegisterGetCode.setText("重新获取");
                    removeMessages(0);
                    return;
                }
            }
            // Clearing any queued tick before scheduling the next one keeps a single chain of
            // messages, even if sendEmptyMessage(0) is called while a tick is still pending.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler does not update the views of a destroyed activity or
        // keep it referenced.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true).barColor(R.color.white).init();
        tvTitleName.setText(getString(R.string.register_account));
        // Selected means a code may be requested; the countdown clears and later restores this
        // state.
        tvRegisterGetCode.setSelected(true);
        tvLoginProtocol.setText(getSpanText());
        tvLoginProtocol.setMovementMethod(LinkMovementMethod.getInstance());//只有设置这个才响应点击事件
        initListener();
    }


    @Override
    public int getLayoutId() {
        return R.layout.sign_register;
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgCbLoginProtocol.setOnClickListener(new View.OnClickListener() {//协议选中开关
            @Override
            public void onClick(View v) {
                // Flips the view's selected state and isSelPolicy together, so the drawn checkbox
                // and the submit check always agree.
                if (v.isSelected()) {
                    imgCbLoginProtocol.setSelected(false);
                    isSelPolicy = false;
                } else {
                    imgCbLoginProtocol.setSelected(true);
                    isSelPolicy = true;
                }
            }
        });

        etRegisterPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only when this field has exactly 11 characters and the
                // trimmed code field has exactly 6. The code watcher applies the same rule from
                // the other side, so the field edited last decides. Only lengths are checked here;
                // the number format is checked when a code is requested.
                if (!TextUtils.isEmpty(charSequence.toString()) && charSequence.toString().length() == 11) {
                    String code = etRegisterCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(code) && code.length() == 6) {
                        tvRegisterBtn.setEnabled(true);
                    } else {
                        tvRegisterBtn.setEnabled(false);
                    }
                } else {
                    tvRegisterBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etRegisterCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirrors the phone watcher: 6 characters here plus an 11-character trimmed phone
                // enable the button, and anything else disables it.
                if (!TextUtils.isEmpty(charSequence.toString()) && charSequence.toString().length() == 6) {
                    String phone = etRegisterPhone.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        tvRegisterBtn.setEnabled(true);
                    } else {
                        tvRegisterBtn.setEnabled(false);
                    }
                } else {
                    tvRegisterBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvRegisterGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, because the view is not selected then. The
                // phone must be non-empty and pass NumberUtils.isMobileNum before a code is
                // requested; otherwise a toast names the problem.
                if (v.isSelected()) {
                    String phone = etRegisterPhone.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone)) {
                        if (NumberUtils.isMobileNum(phone)) {
                            loadSendSmsCodeData(phone);//获取验证码
                        } else {
                            showTs(getString(R.string.input_phone_error_text));
                        }
                    } else {
                        showTs(getString(R.string.input_phone_empty_text));
                    }
                }
            }
        });

        tvRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled state already guarantees the 11 and 6 character lengths, so only the
                // agreement still has to be checked before the request is sent.
                if (v.isEnabled()) {
                    if (!isSelPolicy) {
                        showTs(getString(R.string.login_no_agree));
                        return;
                    }
                    String phone = etRegisterPhone.getText().toString().trim();
                    String smsCode = etRegisterCode.getText().toString().trim();
                    loadAccountRegisterData(phone, smsCode);//用户注册
                }
            }
        });
    }

    //验证码获取
    private void loadSendSmsCodeData(String phone) {
        // Sends the trimmed phone under the key cellPhone, together with the activity's tag.
        Map<String, Object> map = new HashMap<>();
        map.put("cellPhone", phone);
        HttpHelper.post(ApiUrl.sendSmsCode, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(final JSONObject json) {
                final BaseResponse baseBean = new Gson().fromJson(json.toString(), BaseResponse.class);
                // Only a success response starts the countdown. A failure shows the server's
                // message and leaves the control selected, so the user can retry at once.
                if (baseBean.isSuccess()) {
                    counter = 60;
                    handler.sendEmptyMessage(0);
                    showTs("验证码发送成功！");
                } else {
                    showTs(baseBean.getMsg());
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                showTs(msg);
            }
        });
    }

    //注册(申请商户)
    private void loadAccountRegisterData(String phone, String smsCode) {
        Map<String, Object> map = new HashMap<>();
        // This request uses the key telphone for the phone, unlike cellPhone in the SMS request.
        map.put("telphone", phone);
        map.put("smsCode", smsCode);
        HttpHelper.post(ApiUrl.regUser, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(final JSONObject json) {
                final LoginBean loginBean = new Gson().fromJson(json.toString(), LoginBean.class);
                // On success the phone is stored first. The token, user code, user id and account
                // type are stored only when content is present.
                if (loginBean.isSuccess()) {
                    //保存用户的手机号
                    Utils.setUserPhone(phone);
                    if (loginBean.getContent() != null) {
                        LoginBean.ContentBean contentBean = loginBean.getContent();
                        Utils.setToken(contentBean.getToken());
                        Utils.setUserCode(contentBean.getUserCode());
                        Utils.setUserId(contentBean.getUserId());
                        Utils.setAccountType(contentBean.getAccountType());
                    }
                    //判断LoginActivity的实例对象是否存在
                    if (!TextUtils.isEmpty(Utils.getToken())
                            && LoginActivity.instance != null
                            && AppActivityManager.getAppManager().haveActivity(LoginActivity.instance)) {
                        // LoginActivity is finished only when a token is now stored and the
                        // activity is still tracked by AppActivityManager, so back navigation does
                        // not return to the login screen.
                        AppActivityManager.getAppManager().finishActivity(LoginActivity.instance);
                    }
                    //进入入住商户类型选择页面
                    ARouter.getInstance().build("/app/qddBusiness/settledType").navigation();
                    // Finishing after the navigation removes the register page from the back
                    // stack; SettledTypeActivity's own back handling then decides where back
                    // leads.
                    finish();
                } else {
                    showTs(loginBean.getMsg());
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * Builds the agreement line from login_tip with two clickable ranges. Characters 7 to 13 (end
     * exclusive) open the user agreement, and characters 14 to the end open the privacy policy,
     * both in the shared H5 page with a back button and no share button. The offsets are fixed, so
     * they must be adjusted whenever the resource text changes length, and an offset beyond the
     * text makes setSpan throw.
     */
    private SpannableString getSpanText() {
        String loginTip = getString(R.string.login_tip);
        SpannableString spannable = new SpannableString(loginTip);
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://app.shop-portal.example/appfile/about/agreement")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colors the link and turns off the underline that ClickableSpan draws by default.
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_027aff));
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(agreementSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url",  "https://app.shop-portal.example/appfile/about/privacy-policy")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_027aff));
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(privacySpan, 14, loginTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * Must run first in initData, because every later setup step uses these fields.
     */
    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        tvRightName = (TextView) findViewById(R.id.tv_right_name);
        etRegisterPhone = (EditText) findViewById(R.id.et_register_phone);
        etRegisterCode = (EditText) findViewById(R.id.et_register_code);
        llRegisterProtocol = (LinearLayout) findViewById(R.id.ll_register_protocol);
        imgCbLoginProtocol = (ImageView) findViewById(R.id.img_cb_login_protocol);
        tvLoginProtocol = (TextView) findViewById(R.id.tv_login_protocol);
        tvRegisterBtn = (TextView) findViewById(R.id.tv_register_btn);
        tvRegisterGetCode = (TextView) findViewById(R.id.tv_register_get_code);
    }
}
