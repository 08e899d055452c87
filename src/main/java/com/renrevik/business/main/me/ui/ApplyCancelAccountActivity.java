/*
 * Final step of account cancellation: shows the stored phone, runs a 60-second resend countdown on
 * a Handler, and posts the entered SMS code with the phone to the close-account endpoint. The
 * countdown starts without sending a code, because the previous screen opens this one only after
 * its own code request succeeded. The resend label stays disabled while counting and calls
 * loadSendCode, which restarts the countdown on success; a successful cancellation logs out and
 * returns to login.
 */
package com.renrevik.business.main.me.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.EaseUtils;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.SmsCodeBean;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.sign.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Route(path = "/app/qddBusiness/applyCancelAccount")
public class ApplyCancelAccountActivity extends BaseActivity {

    private ImageView imgBack;
    private TextView tvTitleName;
    private ImageView imgRight;
    private TextView tvRight;
    private View viewBar;
    private TextView tvCancelAccountPhone;
    private EditText etCancelAccountCode;
    private TextView tvCancelAccountTime;
    private TextView btnApplyCancelAccount;
    /**
     * Seconds left in the resend countdown, shared by initData and loadSendCode (which set it to
     * 60) and the handler (which decrements it).
     */
    private int counter = 0;
    /**
     * SMS code captured from the input when submit is clicked, and read by cancelAccount when it
     * builds the request.
     */
    private String code;

    @Override
    public void initData(Bundle bundle) {
        initView();
        //沉浸式状态栏
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();
        tvTitleName.setText(getString(R.string.apply_cancel_account));
        tvCancelAccountPhone.setText(Utils.getUserPhone());
        // Starts the countdown at once; the first tick runs immediately and turns 60 into 59, so
        // the label first reads 59s.
        counter = 60;
        handler.sendEmptyMessage(0);
        // Disabled while counting so the resend label cannot call loadSendCode until the handler
        // re-enables it at zero.
        tvCancelAccountTime.setEnabled(false);
        etCancelAccountCode.requestFocus();
        etCancelAccountCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables submit at six or more characters: with 5 characters it stays disabled,
                // the 6th enables it, and deleting back below six disables it again.
                if (s.length() < 6) {
                    btnApplyCancelAccount.setEnabled(false);
                } else {
                    btnApplyCancelAccount.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initListener();
    }
    /**
     * Created as a field at construction, so it already exists when initData sends the first tick.
     * Each message 0 is one tick: decrement, relabel, reschedule one second later. When counter
     * goes from 1 to 0, the label shows the retry text, the resend label is re-enabled, and the
     * method returns without rescheduling, which ends the loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (counter > 0) {
                counter--;
                tvCancelAccountTime.setText(counter + "s后重新获取");
                if (counter == 0) {
                    tvCancelAccountTime.setText("重新获取");
                    removeMessages(0);
                    tvCancelAccountTime.setEnabled(true);
                    return;
                }
            }
            // Removing any pending message 0 before scheduling the next keeps at most one tick
            // queued, so a restart cannot make two ticks run per second.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every queued tick so the handler never touches the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCancelAccountTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                loadSendCode();
            }
        });
        btnApplyCancelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = etCancelAccountCode.getText().toString();
                // Length is enforced only through the watcher that enables the button; this check
                // rejects just the empty string.
                if (TextUtils.isEmpty(code)){
                    showTs(getString(R.string.input_code));
                }else {
                    cancelAccount();
                }
            }
        });
    }

    /**
     * 注销账号
     */
    private void cancelAccount() {
        Map<String, Object> map = new HashMap<>();
        // Key names are sent verbatim and differ from the code request, which sends the same phone
        // under "cellPhone".
        map.put("telphone", Utils.getUserPhone());
        map.put("smsCode", code);
        HttpHelper.post(ApiUrl.closeAccount, map, tag, new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                BaseResponse response = new Gson().fromJson(jsonObject.toString(), BaseResponse.class);
                if (response != null) {
                    if (response.isSuccess()) {
                        showTs("账号注销成功");
                        // When an IM id is stored, logout is handed to EaseUtils.loginOutMI.
                        // Otherwise the local session is cleared, login is opened, and every
                        // activity except LoginActivity.instance is finished so back cannot return
                        // here.
                        if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                            EaseUtils.loginOutMI();
                        } else {
                            Utils.outClear();
                            ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                            AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                        }
                    } else {
                        showTs(response.getMsg());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showTs(errorMsg);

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
                    if (smsCodeBean.isSuccess()) {
                        counter = 60;
                        handler.sendEmptyMessage(0);
                        tvCancelAccountTime.setEnabled(false);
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

    @Override
    public int getLayoutId() {
        return R.layout.main_act_apply_cancel_account;
    }

    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        imgBack = findViewById(R.id.img_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        tvCancelAccountPhone = findViewById(R.id.tv_cancel_account_phone);
        etCancelAccountCode = findViewById(R.id.et_cancel_account_code);
        tvCancelAccountTime = findViewById(R.id.tv_cancel_account_time);
        btnApplyCancelAccount = findViewById(R.id.btn_apply_cancel_account);
    }
}
