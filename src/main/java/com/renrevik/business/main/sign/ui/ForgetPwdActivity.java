/*
 * Runs a two-step password reset screen. In the first step the user enters a phone number and SMS
 * code: the code is requested from sendSmsCode and then checked by posting to the login endpoint.
 * A successful check stores the returned session values through Utils and swaps the layout to the
 * second step. In that step the two new-password entries are validated and posted to modifyPwd,
 * and a one-button dialog then closes the screen. The isCommit flag decides what the shared action
 * button and the back arrow do. A Handler ticking once per second drives the resend countdown
 * through the shared counter field.
 */
package com.renrevik.business.main.sign.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.LoginBean;
import com.renrevik.business.main.base.bean.ResetPwdBean;
import com.renrevik.business.main.base.dialog.CommonOneBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.NumberUtils;
import com.renrevik.business.main.base.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码 界面
 */
@Route(path = "/app/qddBusiness/forgetPwd")
public class ForgetPwdActivity extends BaseActivity {
    /**
     * Container for the phone and code inputs; visible during step one and hidden once the login
     * check succeeds.
     */
    private LinearLayout llForgetPwdCode;
    private EditText etForgetPwdPhone;
    private EditText etForgetPwdCode;
    private TextView tvForgetPwdGetCodeBtn;
    /**
     * Container for the two new-password inputs; the login callback and the back arrow always
     * toggle it opposite to llForgetPwdCode.
     */
    private LinearLayout llNewPwd;
    private EditText etForgetNewPwd;
    private EditText etForgetNewPwdAgain;
    /**
     * Single action button for both steps: its label switches between next_step and commit, and
     * its enabled state is set by the text watchers and by each step change.
     */
    private TextView tvNextStepCommit;
    /**
     * Set true only in the login success callback and reset to false only by the back arrow; both
     * click listeners branch on it.
     */
    private boolean isCommit = false; //true=已通过验证，进入设置新密码步骤
    private View viewBar;
    private ImageView imgBack;
    private TextView tvTitleName;
    /**
     * Hint text that is shown and hidden together with llNewPwd.
     */
    private TextView tvNewPwdStyle;

    @Override
    public int getLayoutId() {
        return R.layout.sign_act_forget_pwd;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true).barColor(R.color.white).init();
        tvTitleName.setText(getString(R.string.modify_pwd));
        initListener();
        addListener();
    }

    /**
     * Each watcher disables the action button when its own field is invalid, and enables it only
     * when the paired field is also valid. All four watchers stay attached in both steps, so
     * typing in any field updates the button regardless of isCommit.
     */
    private void addListener() {
        etForgetPwdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requires exactly 11 characters of untrimmed input. For example, a 10-digit entry
                // disables the button, and typing the 11th digit enables it only if the trimmed
                // code field holds exactly 6 characters.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() != 11) {
                    tvNextStepCommit.setEnabled(false);
                } else {
                    String code = etForgetPwdCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(code) && code.length() == 6) {
                        tvNextStepCommit.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etForgetPwdCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher with a length of 6: the button is enabled only when
                // the code has 6 characters and the trimmed phone has 11.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() != 6) {
                    tvNextStepCommit.setEnabled(false);
                } else {
                    String phone = etForgetPwdPhone.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        tvNextStepCommit.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etForgetNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked here; the minimum length of 8 is enforced when the
                // button is tapped.
                if (TextUtils.isEmpty(s.toString())) {
                    tvNextStepCommit.setEnabled(false);
                } else {
                    String pwdAgain = etForgetNewPwdAgain.getText().toString().trim();
                    if (!TextUtils.isEmpty(pwdAgain)) {
                        tvNextStepCommit.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etForgetNewPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the first password watcher, with the roles of the two fields
                // swapped.
                if (TextUtils.isEmpty(s.toString())) {
                    tvNextStepCommit.setEnabled(false);
                } else {
                    String pwd = etForgetNewPwd.getText().toString().trim();
                    if (!TextUtils.isEmpty(pwd)) {
                        tvNextStepCommit.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initListener() {
        // In step one the arrow closes the screen. In step two it returns to step one without
        // clearing any input, and re-enables the button because that step's phone and code already
        // passed verification.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCommit) {
                    finish();
                } else {
                    llForgetPwdCode.setVisibility(View.VISIBLE);
                    llNewPwd.setVisibility(View.GONE);
                    tvNewPwdStyle.setVisibility(View.GONE);
                    tvNextStepCommit.setText(getString(R.string.next_step));
                    isCommit = false;
                    tvNextStepCommit.setEnabled(true);
                }
            }
        });

        tvForgetPwdGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown keeps this button disabled.
                if (!v.isEnabled()) {
                    return;
                }

                String loginPhone = etForgetPwdPhone.getText().toString().trim();
                if (TextUtils.isEmpty(loginPhone)) {
                    showTs(getString(R.string.input_phone_empty_text));
                    return;
                }

                // A format check beyond emptiness is left to NumberUtils.isMobileNum; a failing
                // number shows an error toast and no request is sent.
                boolean isMobile = NumberUtils.isMobileNum(loginPhone);
                if (!isMobile) {
                    showTs(getString(R.string.input_phone_error_text));
                    return;
                }

                loadSendSmsCodeData(loginPhone);
            }
        });

        tvNextStepCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    return;
                }

                // Step one verifies the phone and code by logging in; step two submits the new
                // password.
                if (!isCommit) {
                    //下一步，验证登录
                    String phone = etForgetPwdPhone.getText().toString().trim();
                    String code = etForgetPwdCode.getText().toString().trim();

                    if (TextUtils.isEmpty(phone)) {
                        showTs(getString(R.string.input_phone_empty_text));
                        return;
                    }

                    boolean isMobile = NumberUtils.isMobileNum(phone);
                    if (!isMobile) {
                        showTs(getString(R.string.input_phone_error_text));
                        return;
                    }

                    if (TextUtils.isEmpty(code)) {
                        showTs(getString(R.string.input_code));
                        return;
                    }

                    // Repeats the watcher's six-character rule so that a tap can never send a code
                    // of another length.
                    if (code.length() != 6) {
                        showTs(getString(R.string.input_code_error_text));
                        return;
                    }

                    loadCodeLoginData(phone, code);
                } else {
                    //提交修改
                    String pwd = etForgetNewPwd.getText().toString().trim();
                    String pwdAgain = etForgetNewPwdAgain.getText().toString().trim();

                    if (TextUtils.isEmpty(pwd)) {
                        showTs(getString(R.string.new_pwd_empty_text));
                        return;
                    }

                    // Checks run in order (empty, shorter than 8, confirmation empty, mismatch)
                    // and only the first failure is shown. For example, "abc1234" fails the length
                    // check, while "abc12345" passes it.
                    if (pwd.length() < 8) {
                        showTs(getString(R.string.reset_pwd_style_error));
                        return;
                    }

                    if (TextUtils.isEmpty(pwdAgain)) {
                        showTs(getString(R.string.new_pwd_again_empty_text));
                        return;
                    }

                    // Both values are trimmed before comparison, so "password1 " and "password1"
                    // count as equal.
                    if (!pwd.equals(pwdAgain)) {
                        showTs(getString(R.string.two_pwd_not_same));
                        return;
                    }

                    loadResetPwdData(pwd);
                }
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void loadSendSmsCodeData(String loginPhone) {
        // Posts the phone as cellPhone. Only a success response starts the countdown; a failure
        // response or a network error just shows its message.
        Map<String, Object> params = new HashMap<>();
        params.put("cellPhone", loginPhone);
        HttpHelper.post(ApiUrl.sendSmsCode, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                BaseResponse bean = new Gson().fromJson(response.toString(), BaseResponse.class);
                if (bean.isSuccess()) {
                    // Starts the countdown with an immediate tick. That first tick lowers 60 to 59
                    // and shows "59s", and tick n, about n seconds later, shows 59 minus n, so the
                    // button re-enables roughly 59 seconds after the send.
                    counter = 60;
                    handler.sendEmptyMessage(0);
                    showTs("验证码发送成功！");
                } else {
                    showTs(bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * 验证登录
     */
    private void loadCodeLoginData(String phone, String code) {
        Map<String, Object> params = new HashMap<>();
        // The phone and code are verified by posting to the login endpoint with loginType 2, under
        // the keys telphone and smsCode.
        params.put("loginType", 2);
        params.put("telphone", phone);
        params.put("smsCode", code);
        HttpHelper.post(ApiUrl.login, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoginBean bean = new Gson().fromJson(response.toString(), LoginBean.class);
                if (bean.isSuccess()) {
                    // Session values are stored only when content is present, but the switch to
                    // step two happens on any success response, even with null content.
                    if (bean.getContent() != null) {
                        LoginBean.ContentBean cb = bean.getContent();
                        Utils.setToken(cb.getToken());
                        Utils.setAccountType(cb.getAccountType());
                        Utils.setUserId(cb.getUserId());
                        Utils.setUserCode(cb.getUserCode());
                    }

                    llForgetPwdCode.setVisibility(View.GONE);
                    llNewPwd.setVisibility(View.VISIBLE);
                    tvNewPwdStyle.setVisibility(View.VISIBLE);
                    tvNextStepCommit.setText(getString(R.string.commit));
                    isCommit = true;
                    // Sets the button from the current password fields, because its enabled state
                    // still reflects the step-one watchers; for example, both fields are empty on
                    // first entry, so it starts disabled.
                    String pwdStr = etForgetNewPwd.getText().toString().trim();
                    String pwdAgainStr = etForgetNewPwdAgain.getText().toString().trim();
                    if (TextUtils.isEmpty(pwdStr) || TextUtils.isEmpty(pwdAgainStr)) {
                        tvNextStepCommit.setEnabled(false);
                    } else {
                        tvNextStepCommit.setEnabled(true);
                    }
                } else {
                    showTs(bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * 修改密码
     */
    private void loadResetPwdData(String pwd) {
        // The request carries only newPwd.
        Map<String, Object> params = new HashMap<>();
        params.put("newPwd", pwd);
        HttpHelper.post(ApiUrl.modifyPwd, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ResetPwdBean bean = new Gson().fromJson(response.toString(), ResetPwdBean.class);
                if (bean.isSuccess()) {
                    // The screen closes only through the dialog's button; on failure it stays open
                    // and shows the server message.
                    CommonOneBtnDialog dialog = new CommonOneBtnDialog(context, getString(R.string.dialog_reset_pwd_title), R.mipmap.icon_main_ok, getString(R.string.ok));
                    dialog.setOnAgreeClickListener(new CommonOneBtnDialog.OnAgreeClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    showTs(bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * Processes message 0 as one countdown tick: it lowers counter, shows the remaining seconds
     * and keeps the button disabled until counter reaches 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (counter > 0) {
                counter--;

                tvForgetPwdGetCodeBtn.setText(counter + "s");
                tvForgetPwdGetCodeBtn.setTextColor(getResources().getColor(R.color.color_b3));
                tvForgetPwdGetCodeBtn.setEnabled(false);

                // At zero the button is re-enabled with the retry label, and the return skips
                // rescheduling, which stops the ticking.
                if (counter == 0) {
                    tvForgetPwdGetCodeBtn.setEnabled(true);
                    tvForgetPwdGetCodeBtn.setText("重新获取");
                    tvForgetPwdGetCodeBtn.setTextColor(getResources().getColor(R.color.color_ff3333));
                    removeMessages(0);
                    return;
                }
            }

            // Removing queued ticks before posting the next one keeps at most one tick pending. A
            // second send during a countdown therefore resets counter to 60 without doubling the
            // tick rate.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Seconds left before a new code can be requested; set to 60 by a successful send and
     * decremented only by the handler.
     */
    private int counter = 0;

    /**
     * Binds every view field; all other methods assume these lookups have already run.
     */
    private void initView() {
        llForgetPwdCode = (LinearLayout) findViewById(R.id.ll_forget_pwd_code);
        etForgetPwdPhone = (EditText) findViewById(R.id.et_forget_pwd_phone);
        etForgetPwdCode = (EditText) findViewById(R.id.et_forget_pwd_code);
        tvForgetPwdGetCodeBtn = (TextView) findViewById(R.id.tv_forget_pwd_get_code_btn);
        llNewPwd = (LinearLayout) findViewById(R.id.ll_new_pwd);
        etForgetNewPwd = (EditText) findViewById(R.id.et_forget_new_pwd);
        etForgetNewPwdAgain = (EditText) findViewById(R.id.et_forget_new_pwd_again);
        tvNextStepCommit = (TextView) findViewById(R.id.tv_next_step_commit);
        viewBar = findViewById(R.id.view_bar);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        tvNewPwdStyle = (TextView) findViewById(R.id.tv_new_pwd_style);
    }
}
