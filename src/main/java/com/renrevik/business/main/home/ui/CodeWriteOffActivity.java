/*
 * Lets a merchant type a verification code and submit it to the server. The submit button is
 * enabled only while the input holds text, and a tap posts the trimmed code. The reply is shown in
 * a one-button dialog: success text on success, the server's message otherwise. Network errors
 * appear as a toast. The title bar's right-hand link opens the verification record screen, but
 * only when the stored permissions include the required entry.
 */
package com.renrevik.business.main.home.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.dialog.CommonOneBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 核销码核销
@Route(path = "/app/qddBusiness/codeVerification")
public class CodeWriteOffActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView tvTitleName;
    private TextView tvRightName;
    private View viewBar;

    private EditText etWriteOffCode;
    private TextView tvVerificationCode;

    @Override
    public int getLayoutId() {
        return R.layout.main_code_write_off;
    }

    /**
     * Returns no presenter; this screen sends its request itself through HttpHelper.
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must run first, because the status bar setup and the title texts below use the views it
        // looks up.
        initView();
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();
        tvTitleName.setText(getString(R.string.code_input_write_off));
        tvRightName.setText(getString(R.string.write_off_record));
        // Listeners are attached only after the views exist and the titles are set.
        initListener();
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvRightName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is a plain substring test on the permission string, so the entry must be
                // followed by a comma. For example, "a,couponCode,b" passes, while a string ending
                // in "couponCode" with no comma does not.
                if (!Utils.getPermissions().contains("couponCode,")){
                    showTs("您暂无权限，请联系店铺管理员");
                    return;
                }
                ARouter.getInstance().build("/app/qddBusiness/writeOffRecord").navigation();
            }
        });

        etWriteOffCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any character counts, including spaces. A code of only spaces enables the button
                // and, after trimming, is sent as an empty string.
                if (charSequence.length() > 0){
                    tvVerificationCode.setEnabled(true);
                } else {
                    tvVerificationCode.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only while the button is enabled, that is, while the field holds at
                // least one character.
                if (view.isEnabled()){
                    String writeOffCode = etWriteOffCode.getText().toString().trim();
                    verifyCodeData(writeOffCode);
                }
            }
        });
    }

    /**
     * Posts a single verifyCode parameter. The activity's tag goes to HttpHelper alongside the
     * request.
     */
    private void verifyCodeData(String writeOffCode) {
        Map<String,Object> params = new HashMap<>();
        params.put("verifyCode", writeOffCode);
        HttpHelper.post(ApiUrl.verifyCode, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // Parsed into the raw response type. Only the success flag and message are read;
                // any content is ignored.
                BaseResponse<Object> baseResponse = new Gson().fromJson(object.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()){
                    // 核销成功  返回
                    CommonOneBtnDialog commonOneBtnDialog = new CommonOneBtnDialog(context, getString(R.string.verification_success), R.mipmap.icon_main_ok, getString(R.string.back));
                    // No follow-up action is taken when the button is pressed, and the entered
                    // code stays in the field.
                    commonOneBtnDialog.setOnAgreeClickListener(new CommonOneBtnDialog.OnAgreeClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                    commonOneBtnDialog.show();
                } else {
                    // The failure dialog shows the server's own message text.
                    CommonOneBtnDialog commonOneBtnDialog = new CommonOneBtnDialog(context, baseResponse.getMsg(), R.mipmap.icon_error, getString(R.string.ok));
                    commonOneBtnDialog.setOnAgreeClickListener(new CommonOneBtnDialog.OnAgreeClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                    commonOneBtnDialog.show();
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                // Transport-level failures show a toast instead of a dialog.
                showTs(strMsg);
            }
        });
    }

    private void initView() {
        etWriteOffCode = findViewById(R.id.et_write_off_code);
        tvVerificationCode = findViewById(R.id.tv_verification_code);
        imgBack = findViewById(R.id.img_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        tvRightName = findViewById(R.id.tv_right_name);
        viewBar = findViewById(R.id.view_bar);
    }
}
