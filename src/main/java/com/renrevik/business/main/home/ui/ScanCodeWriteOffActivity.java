/*
 * Opens the scanner, takes the scanned text and posts it as the verify code. The answer is shown
 * in a one-button dialog whose button closes the activity, and a failed request ends it with a
 * toast. Control runs from initData to the scanner, then through onActivityResult into
 * verifyCodeData and back to the UI thread in its callback. Every path that reaches a result ends
 * in finish().
 */
package com.renrevik.business.main.home.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.dialog.CommonOneBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 扫码核销
@Route(path = "/app/qddBusiness/scanCodeVerification")
public class ScanCodeWriteOffActivity extends BaseActivity {
    /**
     * Opens the scanner at once and verifies the scanned code as CodeWriteOffActivity verifies a
     * typed one. It has no layout of its own; a cancelled scan or a closed result dialog ends it.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // After a re-creation the scanner is already open and its result still comes back here.
        if (savedInstanceState == null) {
            new IntentIntegrator(this).setPrompt("请将核销码放入框内扫描").initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for any request code that is not the scanner's, so those
        // results go on to the superclass untouched.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (result.getContents() == null) {
            finish();
            return;
        }
        // Surrounding whitespace from the scan is cut before sending, so a scan of only spaces is
        // posted as an empty code.
        verifyCodeData(result.getContents().trim());
    }

    private void verifyCodeData(String writeOffCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("verifyCode", writeOffCode);
        HttpHelper.post(ApiUrl.verifyCode, params, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The answer is parsed into the raw BaseResponse class, so its content stays
                // untyped. Only the success flag and the message are read.
                BaseResponse<Object> baseResponse = new Gson().fromJson(object.toString(), BaseResponse.class);
                CommonOneBtnDialog commonOneBtnDialog;
                if (baseResponse.isSuccess()) {
                    // On success, a fixed success text with a back button is shown; the server's
                    // message is not used.
                    commonOneBtnDialog = new CommonOneBtnDialog(context, getString(R.string.verification_success), R.mipmap.icon_main_ok, getString(R.string.back));
                } else {
                    // On a refusal, the server's message is shown with an OK button, so the user
                    // sees why the code failed.
                    commonOneBtnDialog = new CommonOneBtnDialog(context, baseResponse.getMsg(), R.mipmap.icon_error, getString(R.string.ok));
                }
                // Both dialogs close the activity from their single button, whether verification
                // passed or not.
                commonOneBtnDialog.setOnAgreeClickListener(new CommonOneBtnDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                commonOneBtnDialog.show();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                showTs(strMsg);
                finish();
            }
        });
    }
}
