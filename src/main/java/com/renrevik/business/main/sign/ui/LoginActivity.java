/*
 * Runs the merchant login screen, which has two modes: SMS code login (loginType 2, the default)
 * and account/password login (loginType 1). initData binds the views and calls initDefault to draw
 * the active mode and set the login button's enabled state; text watchers then keep that state
 * current as the user types. A login tap first needs the policy checkbox, or agreement in a
 * dialog, and then loginAction posts one of two requests. On success the session fields are saved
 * through Utils and the user is routed by register source, approval status or registration flag.
 * Two Handlers drive a 60-second resend countdown and a 2-second double-back-to-exit window.
 */
package com.renrevik.business.main.sign.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.LoginBean;
import com.renrevik.business.main.base.bean.MerchantLastBean;
import com.renrevik.business.main.base.dialog.ForgetPwdTwoBtnDialog;
import com.renrevik.business.main.base.dialog.PolicyTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.NumberUtils;
import com.renrevik.business.main.base.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers this activity with ARouter under this path, so other screens and the exit dialogs can
 * open it by path instead of by class.
 */
@Route(path = "/app/qddBusiness/login")
public class LoginActivity extends BaseActivity {


    /**
     * Set to this activity in initData and passed to Utils.setLoginActivity. onDestroy clears both
     * only when they still point at this instance.
     */
    public static Activity instance;

    /**
     * Static, so the exit window is shared across instances. The first back press sets it true,
     * and mHandler sets it back to false 2 seconds later.
     */
    private static boolean isExit = false;

    /**
     * Any message it receives closes the double-back-to-exit window. exit() only posts one
     * message, delayed by 2000 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Mirrors the selected state of imgCbLoginProtocol. While it is false, a login tap shows the
     * policy dialog instead of logging in.
     */
    private boolean isSelPolicy = false;


    /**
     * 2 selects SMS code login and 1 selects account/password login. In account mode the value is
     * also sent as the loginType request parameter, which is always 1 there.
     */
    private int loginType = 2;

    private boolean isShowPwd = false;

    /**
     * Seconds left before another SMS code can be requested. It is 0 when no countdown is running,
     * and initDefault then leaves the get-code button selectable.
     */
    private int counter = 0;

    /**
     * Counts failed account logins, except those with response code 5003. Leaving the screen
     * through a link, the forget-password or join buttons, or switching to the account tab resets
     * it to 0.
     */
    private int failLoginCount = 0;

    /**
     * Set only by the SMS code login response. When true, the user goes to the settledType route
     * instead of the latest-merchant lookup.
     */
    private boolean isReg = false;

    /**
     * Runs one countdown tick per message and reschedules itself every 1000 ms. Starting from
     * counter 60, the first tick shows 59s; the tick that reaches 0 shows the retry text, selects
     * the button again and stops.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (counter > 0) {
                counter--;
                tvGetCodeBtn.setText(counter + "s");
                // While the countdown runs the button is unselected, and the get-code click
                // listener ignores taps on an unselected button.
                tvGetCodeBtn.setSelected(false);
                if (counter == 0) {
                    tvGetCodeBtn.setSelected(true);
                    tvGetCodeBtn.setText("重新获取");
                    // Drops any pending tick so the finished countdown does not run again.
                    removeMessages(0);
                    return;
                }
            }

            // Removing before sending keeps at most one pending tick, so an extra sendEmptyMessage
            // cannot make the countdown run faster.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Removing every pending message stops countdown ticks from reaching views after destruction.
     * The instance check stops an older login screen being destroyed late from clearing the
     * reference to a newer one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
            Utils.setLoginActivity(null);
        }
    }

    /**
     * The order of calls matters here. initView must run first because every later call touches
     * the view fields, including ImmersionBar, which needs viewBar.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        instance = context;
        Utils.setLoginActivity(instance);
        initView();
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true).barColor(R.color.white).init();
        initDefault();
        tvLoginProtocol.setText(getSpanText());
        // LinkMovementMethod is needed for the ClickableSpans from getSpanText to respond to taps.
        tvLoginProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        initListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sign_act_login;
    }

    /**
     * Draws the current mode: tab selection, a medium typeface for the active tab, the indicator
     * bars and the content panels. It also recomputes the login button state from the fields'
     * current text, because the watchers only run when text changes.
     */
    private void initDefault() {
        if (loginType == 2) {
            tvCodeLogin.setSelected(true);
            Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            tvCodeLogin.setTypeface(mediumTypeface);

            tvAccountLogin.setSelected(false);
            Typeface normalTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            tvAccountLogin.setTypeface(normalTypeface);
            viewCodeLogin.setVisibility(View.VISIBLE);
            viewAccountLogin.setVisibility(View.INVISIBLE);
            // Keeps the get-code button disabled after a mode switch while a countdown is still
            // running.
            tvGetCodeBtn.setSelected(counter == 0);
            llCodeLoginContent.setVisibility(View.VISIBLE);
            llAccountLoginContent.setVisibility(View.GONE);

            // In code mode the button is enabled only when the trimmed phone is exactly 11
            // characters and the trimmed code exactly 6. For example, a 10-digit phone or a
            // 5-digit code leaves it disabled.
            if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim()) ||
                    etPhoneNumber.getText().toString().trim().length() != 11 ||
                    TextUtils.isEmpty(etCode.getText().toString().trim()) ||
                    etCode.getText().toString().trim().length() != 6) {
                tvLoginBtn.setEnabled(false);
            } else {
                tvLoginBtn.setEnabled(true);
            }
        } else if (loginType == 1) {
            tvCodeLogin.setSelected(false);
            Typeface normalTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            tvCodeLogin.setTypeface(normalTypeface);

            tvAccountLogin.setSelected(true);
            Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            tvAccountLogin.setTypeface(mediumTypeface);
            viewCodeLogin.setVisibility(View.INVISIBLE);
            viewAccountLogin.setVisibility(View.VISIBLE);

            // Restores the password visibility chosen earlier, since tvPwBtn may have been toggled
            // before the user switched tabs.
            tvPwBtn.setSelected(isShowPwd);
            if (isShowPwd) {
                etAccountPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                etAccountPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            llCodeLoginContent.setVisibility(View.GONE);
            llAccountLoginContent.setVisibility(View.VISIBLE);
            // Account mode only needs both fields to be non-empty after trimming; it checks no
            // length or format.
            if (TextUtils.isEmpty(etAccountPhoneNumber.getText().toString().trim()) ||
                    TextUtils.isEmpty(etAccountPw.getText().toString().trim())) {
                tvLoginBtn.setEnabled(false);
            } else {
                tvLoginBtn.setEnabled(true);
            }
        }
    }

    /**
     * Builds the login tip text with two tappable ranges. Each range resets failLoginCount and
     * opens the in-app web page route with its own document address. The offsets are fixed
     * character positions in the login_tip string, so any change to that string's wording must
     * move them too.
     */
    private SpannableString getSpanText() {
        String loginTip = getString(R.string.login_tip);
        SpannableString spannableString = new SpannableString(loginTip);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                failLoginCount = 0;
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://portal.example/appfile/about/agreement")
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
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                failLoginCount = 0;
                ARouter.getInstance().build("/app/qddBusiness/h5")
                        .withString("url", "https://portal.example/appfile/about/privacy-policy")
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
        }, 14, loginTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Attaches every click and text listener. It depends on initView having filled the view fields
     * first.
     */
    private void initListener() {
        llCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-renders only on a real mode change. Switching to code mode keeps
                // failLoginCount, while switching to account mode resets it.
                if (loginType != 2) {
                    loginType = 2;
                    initDefault();
                }
            }
        });
        llAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginType != 1) {
                    failLoginCount = 0;
                    loginType = 1;
                    initDefault();
                }
            }
        });
        tvGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state doubles as the "no countdown running" flag. The phone number
                // is checked for emptiness and then with NumberUtils before any SMS request is
                // sent.
                if (v.isSelected()) {
                    String mobile = etPhoneNumber.getText().toString().trim();
                    if (!TextUtils.isEmpty(mobile)) {
                        if (NumberUtils.isMobileNum(mobile)) {
                            loadSendSmsCodeData(mobile);
                        } else {
                            showTs(getString(R.string.input_phone_error_text));
                        }
                    } else {
                        showTs(getString(R.string.input_phone_empty_text));
                    }
                }
            }
        });
        // The edited phone field's length is checked without trimming, while the code field is
        // trimmed. For example, a phone typed with a leading space is 12 characters and keeps the
        // button disabled.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() == 11) {
                    String code = etCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(code) && code.length() == 6) {
                        tvLoginBtn.setEnabled(true);
                    } else {
                        tvLoginBtn.setEnabled(false);
                    }
                } else {
                    tvLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the phone watcher: the edited code must be exactly 6 characters untrimmed, and
        // the trimmed phone exactly 11.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() == 6) {
                    String phone = etPhoneNumber.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        tvLoginBtn.setEnabled(true);
                    } else {
                        tvLoginBtn.setEnabled(false);
                    }
                } else {
                    tvLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The edited field only has to be non-empty without trimming, so a value of only spaces
        // enables the button here. initDefault trims, so it would disable the button for the same
        // value.
        etAccountPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String pw = etAccountPw.getText().toString().trim();
                    if (!TextUtils.isEmpty(pw)) {
                        tvLoginBtn.setEnabled(true);
                    } else {
                        tvLoginBtn.setEnabled(false);
                    }
                } else {
                    tvLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule as the account phone watcher, with the two fields swapped.
        etAccountPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String phone = etAccountPhoneNumber.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone)) {
                        tvLoginBtn.setEnabled(true);
                    } else {
                        tvLoginBtn.setEnabled(false);
                    }
                } else {
                    tvLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Flips between plain and masked password display, and keeps isShowPwd in step so
        // initDefault can restore it after a tab switch.
        tvPwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShowPwd) {
                    tvPwBtn.setSelected(true);
                    etAccountPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShowPwd = true;
                } else {
                    tvPwBtn.setSelected(false);
                    etAccountPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShowPwd = false;
                }
                // Puts the cursor at the end of the trimmed text after the transformation changes,
                // so typing continues where it left off.
                etAccountPw.setSelection(etAccountPw.getText().toString().trim().length());
            }
        });
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failLoginCount = 0;
                ARouter.getInstance().build("/app/qddBusiness/forgetPwd")
                        .navigation();
            }
        });
        // Toggles the checkbox image and isSelPolicy together. The login flow reads only the flag.
        imgCbLoginProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    imgCbLoginProtocol.setSelected(false);
                    isSelPolicy = false;
                } else {
                    imgCbLoginProtocol.setSelected(true);
                    isSelPolicy = true;
                }
            }
        });
        tvLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login button is disabled until the watchers or initDefault judge the active
                // mode's fields complete.
                if (v.isEnabled()) {
                    if (!isSelPolicy) {
                        PolicyTwoBtnDialog dialog = new PolicyTwoBtnDialog(context);
                        // Agreeing in the dialog ticks the checkbox too, so the next login tap
                        // skips the dialog.
                        dialog.setOnAgreeClickListener(new PolicyTwoBtnDialog.OnAgreeClickListener() {
                            @Override
                            public void onClick() {
                                imgCbLoginProtocol.setSelected(true);
                                isSelPolicy = true;
                                loginAction();
                            }
                        });
                        dialog.show();
                    } else {
                        loginAction();
                    }
                }
            }
        });
        tvBusinessJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failLoginCount = 0;
                ARouter.getInstance().build("/app/qddBusiness/registerAccount").navigation();
            }
        });
    }

    /**
     * Code mode checks the phone format with NumberUtils again before sending. Account mode checks
     * no format. Utils.isFastClick keeps repeated taps from sending duplicate requests in both
     * modes.
     */
    private void loginAction() {
        if (loginType == 2) {
            String mobile = etPhoneNumber.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            if (!NumberUtils.isMobileNum(mobile)) {
                showTs(getString(R.string.input_phone_error_text));
                return;
            }

            if (!Utils.isFastClick()) {
                loadCodeLoginData(mobile, code);
            }
        } else if (loginType == 1) {
            String userCode = etAccountPhoneNumber.getText().toString().trim();
            String pw = etAccountPw.getText().toString().trim();
            if (!Utils.isFastClick()) {
                loadAccountLoginData(userCode, pw);
            }
        }
    }

    /**
     * Posts the phone and SMS code with the activity's tag. The response is parsed by Gson into
     * LoginBean; on success, token, user code, user id, account type, phone and register source
     * are saved through Utils before routing.
     */
    private void loadCodeLoginData(String telphone, String smsCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("telphone", telphone);
        params.put("smsCode", smsCode);
        HttpHelper.post(ApiUrl.loginCodeType, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Gson gson = new Gson();
                LoginBean bean = gson.fromJson(data.toString(), LoginBean.class);
                if (bean.isSuccess()) {
                    showTs("登录成功");
                    if (bean.getContent() != null) {
                        LoginBean.ContentBean contentBean = bean.getContent();
                        isReg = contentBean.isReg();
                        Utils.setToken(contentBean.getToken());
                        Utils.setUserCode(contentBean.getUserCode());
                        Utils.setUserId(contentBean.getUserId());
                        Utils.setAccountType(contentBean.getAccountType());
                        Utils.setUserPhone(contentBean.getTelphone());
                        Utils.setRegisterSource(contentBean.getRegisterSource());
                    }

                    // Reads the register source back from Utils. If the response has no content,
                    // the value stored from an earlier session decides the route. Source 2 opens
                    // the image web page route with the app version appended and closes this
                    // screen.
                    if (Utils.getRegisterSource() == 2) {
                        ARouter.getInstance().build("/app/qddBusiness/h5/image")
                                .withString("url", "https://merchant.example/?ver="+Utils.GetVersionName(context))
                                .withBoolean("isShowBackBtn", true)
                                .withBoolean("isShowShareBtn", false)
                                .withBoolean("isShowProgressbar", false)
                                .withBoolean("isFinish", true)
                                .navigation();
                        finish();
                    } else {
                        // Other sources register the device for push first. A user who is not
                        // newly registered then goes through the latest-merchant lookup; a newly
                        // registered one goes to settledType.
                        regPush();
                        if (!isReg) {
                            loadLastMerchantData();
                        } else {
                            ARouter.getInstance().build("/app/qddBusiness/settledType").navigation();
                            finish();
                        }
                    }
                } else {
                    showTs(bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                showTs(message);
            }
        });
    }

    /**
     * Sends the stored device token and ignores a successful reply. Being static, it uses a fixed
     * string tag rather than the activity's tag, and it shows errors through ToastUtils instead of
     * showTs.
     */
    private static void regPush() {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceToken", Utils.getRegisterId());
        HttpHelper.post(ApiUrl.regPush, params, "LoginActivity", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Posts loginType, which is 1 here, with the user code and password. A successful login saves
     * the same session fields as code login but reads no registration flag. Outside register
     * source 2, it always registers push and then runs the latest-merchant lookup.
     */
    private void loadAccountLoginData(String userCode, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("loginType", loginType);
        params.put("userCode", userCode);
        params.put("password", password);
        HttpHelper.post(ApiUrl.login, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Gson gson = new Gson();
                LoginBean bean = gson.fromJson(data.toString(), LoginBean.class);
                if (bean.isSuccess()) {
                    showTs("登录成功");
                    if (bean.getContent() != null) {
                        LoginBean.ContentBean contentBean = bean.getContent();
                        Utils.setToken(contentBean.getToken());
                        Utils.setUserCode(contentBean.getUserCode());
                        Utils.setUserId(contentBean.getUserId());
                        Utils.setAccountType(contentBean.getAccountType());
                        Utils.setUserPhone(contentBean.getTelphone());
                        Utils.setRegisterSource(contentBean.getRegisterSource());
                    }

                    if (Utils.getRegisterSource() == 2) {
                        ARouter.getInstance().build("/app/qddBusiness/h5/image")
                                .withString("url", "https://merchant.example/?ver="+Utils.GetVersionName(context))
                                .withBoolean("isShowBackBtn", true)
                                .withBoolean("isShowShareBtn", false)
                                .withBoolean("isShowProgressbar", false)
                                .withBoolean("isFinish", true)
                                .navigation();
                        finish();
                    } else {
                        regPush();
                        loadLastMerchantData();
                    }

                } else {
                    // Code 5003 does not count as a failure. Other failures increment the counter,
                    // and from the third on, each one shows the dialog until the user makes a
                    // choice there. For example, dismissing the dialog on failure 3 means failure
                    // 4 shows it again.
                    if (bean.getCode() != 5003) {
                        failLoginCount++;
                        if (failLoginCount >= 3) {
                            ForgetPwdTwoBtnDialog dialog = new ForgetPwdTwoBtnDialog(context);
                            dialog.setOnAgreeClickListener(new ForgetPwdTwoBtnDialog.OnAgreeClickListener() {
                                @Override
                                public void onCodeLoginClick() {
                                    failLoginCount = 0;
                                    if (loginType != 2) {
                                        loginType = 2;
                                        initDefault();
                                    }
                                }

                                @Override
                                public void onForgetPwdClick() {
                                    failLoginCount = 0;
                                    ARouter.getInstance().build("/app/qddBusiness/forgetPwd")
                                            .navigation();
                                }
                            });
                            dialog.show();
                        }
                    }

                    // The server message is shown for every failure, including 5003 and the
                    // failures that also open the dialog.
                    showTs(bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                showTs(message);
            }
        });
    }

    /**
     * Posts an empty request after login. On success the user is routed by approval status, or to
     * main when content or status info is missing, and this screen is then closed even when no
     * route was opened. On failure the screen stays open with the message, although the session
     * fields are already saved.
     */
    private void loadLastMerchantData() {
        Map<String, Object> params = new HashMap<>();
        HttpHelper.post(ApiUrl.latestMerchantInfo, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Gson gson = new Gson();
                MerchantLastBean bean = gson.fromJson(data.toString(), MerchantLastBean.class);
                if (bean.isSuccess()) {
                    if (bean.getContent() != null) {
                        MerchantLastBean.ContentBean contentBean = bean.getContent();
                        if (contentBean.getBusinessStatusInfo() != null) {
                            // Route by approval status; unknown statuses do not navigate
                            switch (contentBean.getBusinessStatusInfo().getApproveStatus()) {
                                case 0:
                                case 1:
                                    ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                                    break;
                                case 2:
                                    // Approval status 2 opens merchant selection with from set to
                                    // 0. Statuses 0, 1, 3 and 4 all go to the main route.
                                    ARouter.getInstance().build("/app/qddBusiness/selectMerchant")
                                            .withInt("from", 0)
                                            .navigation();
                                    break;
                                case 3:
                                case 4:
                                    ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                                    break;
                            }
                        } else {
                            ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                        }
                    } else {
                        ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                    }
                    finish();
                } else {
                    showTs(bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                showTs(message);
            }
        });
    }


    /**
     * On success sets counter to 60 and posts one tick straight away, so the button shows 59s at
     * once and reaches the retry text about 59 seconds later.
     */
    private void loadSendSmsCodeData(String cellPhone) {
        Map<String, Object> params = new HashMap<>();
        params.put("cellPhone", cellPhone);
        HttpHelper.post(ApiUrl.sendSmsCode, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Gson gson = new Gson();
                BaseResponse bean = gson.fromJson(data.toString(), BaseResponse.class);
                if (bean.isSuccess()) {
                    counter = 60;
                    handler.sendEmptyMessage(0);
                    showTs("验证码发送成功！");
                } else {
                    showTs(bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                showTs(message);
            }
        });
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * The back key never reaches the superclass, so the default back action does not run; exit()
     * decides whether to leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back must be pressed twice within 2 seconds. The first press sets isExit, shows a hint and
     * schedules the reset. A second press while isExit is still true finishes the activity and
     * ends the whole process with System.exit(0).
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            showTs("再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * These are filled by initView and stay null before initData runs, so no listener or
     * initDefault call may run earlier.
     */
    private View viewBar;
    private LinearLayout llCodeLogin;
    private LinearLayout llAccountLogin;
    private EditText etPhoneNumber;
    private EditText etCode;
    private TextView tvGetCodeBtn;
    private TextView tvLoginBtn;
    private TextView tvBusinessJoin;
    private TextView tvCodeLogin;
    private TextView tvAccountLogin;
    private View viewCodeLogin;
    private View viewAccountLogin;
    private LinearLayout llCodeLoginContent;
    private LinearLayout llAccountLoginContent;
    private EditText etAccountPhoneNumber;
    private EditText etAccountPw;
    private ImageView tvPwBtn;
    private TextView tvForgetPwd;
    private LinearLayout llLoginProtocol;
    private ImageView imgCbLoginProtocol;
    private TextView tvLoginProtocol;

    /**
     * Each cast must match the view type in sign_act_login, or the cast throws at startup.
     */
    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        llCodeLogin = (LinearLayout) findViewById(R.id.ll_code_login);
        llAccountLogin = (LinearLayout) findViewById(R.id.ll_account_login);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etCode = (EditText) findViewById(R.id.et_code);
        tvGetCodeBtn = (TextView) findViewById(R.id.tv_get_code_btn);
        tvLoginBtn = (TextView) findViewById(R.id.tv_login_btn);
        tvBusinessJoin = (TextView) findViewById(R.id.tv_business_join);
        tvCodeLogin = (TextView) findViewById(R.id.tv_code_login);
        tvAccountLogin = (TextView) findViewById(R.id.tv_account_login);
        viewCodeLogin = findViewById(R.id.view_code_login);
        viewAccountLogin = findViewById(R.id.view_account_login);
        llCodeLoginContent = (LinearLayout) findViewById(R.id.ll_code_login_content);
        llAccountLoginContent = (LinearLayout) findViewById(R.id.ll_account_login_content);
        etAccountPhoneNumber = (EditText) findViewById(R.id.et_account_phone_number);
        etAccountPw = (EditText) findViewById(R.id.et_account_pw);
        tvPwBtn = (ImageView) findViewById(R.id.tv_pw_btn);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        llLoginProtocol = (LinearLayout) findViewById(R.id.ll_login_protocol);
        imgCbLoginProtocol = (ImageView) findViewById(R.id.img_cb_login_protocol);
        tvLoginProtocol = (TextView) findViewById(R.id.tv_login_protocol);

    }

}
