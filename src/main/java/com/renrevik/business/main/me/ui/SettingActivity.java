/*
 * Drives the settings screen: initData binds the views, styles the status bar and fills the
 * notification, version and cache labels, then initListener wires up the rows. Rows route to other
 * screens through ARouter, open the system notification settings, or ask for confirmation in a
 * two-button dialog before acting. The version row posts a check request, and its reply goes to
 * versionHandler, which stores the update info and may show an update dialog. The logout button
 * posts a logout request and, on success, ends the IM session or clears local session state and
 * returns to login. initView must run before anything touches the view fields, because they stay
 * null until it does.
 */
package com.renrevik.business.main.me.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.EaseUtils;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.app.UpdateManager;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.CheckBean;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.CacheUtils;
import com.renrevik.business.main.base.utils.NotificationUtils;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.sign.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 设置
 */
@Route(path = "/app/qddBusiness/setting")
public class SettingActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView tvTitleName;
    private TextView tvNotificationStatus, tvCacheSize, tvCheckVersion, tvLoginOff;
    private View viewBar;
    /**
     * True when notifications were off at load, which is the only case where the notification row
     * reacts. It is set only in initData, so it is not refreshed after returning from the system
     * settings.
     */
    private boolean isEnable = false;
    private RelativeLayout rlAccountSafe, rlServiceAgreement, rlPrivacyPolicy, rlNotificationSettings, rlClearCache, rlCheckVersion;
    private ImageView imgNotificationSettings, imgClearCache, imgCheckVersion;
    /**
     * Holds the update manager created by the latest check that found a newer version. Each such
     * check replaces it.
     */
    private UpdateManager mUpdateManager;

    @Override
    public int getLayoutId() {
        return R.layout.main_act_setting;
    }

    @Override
    public Object newP() {
        // No presenter is supplied; requests are posted directly from this activity through
        // HttpHelper.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Views must be bound first, because the bar setup and the label calls below dereference
        // them.
        initView();
        // viewBar serves as the status-bar view for ImmersionBar; the bar is painted white with
        // dark icons.
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();
        tvTitleName.setText(getString(R.string.setting));
        // The label reads "already open" when notifications are enabled and "go to open"
        // otherwise. isEnable records the second case for the click handler.
        if (NotificationUtils.isNotificationEnabled(context)) {
            tvNotificationStatus.setText(getString(R.string.already_open));
            isEnable = false;
        } else {
            tvNotificationStatus.setText(getString(R.string.go_to_open));
            isEnable = true;
        }
        tvCheckVersion.setText(Utils.GetVersionName(this));
        // The cache size lookup can throw. A failure is only logged and leaves the label with its
        // layout text.
        try {
            tvCacheSize.setText(CacheUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are attached last, after isEnable has been set, because the notification
        // handler reads it.
        initListener();
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlAccountSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation goes by route path, so this string must match the @Route path on the
                // destination screen.
                ARouter.getInstance().build("/app/qddBusiness/accountSafe").navigation();
            }
        });
        rlServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in the shared web-view route with the back button shown
                // and sharing hidden. The privacy row below does the same with a different page.
                ARouter.getInstance()
                        .build("/app/qddBusiness/h5")
                        .withString("url", "https://em.vendorapp.example/appfile/about/agreement")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }
        });
        rlPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance()
                        .build("/app/qddBusiness/h5")
                        .withString("url", "https://em.vendorapp.example/appfile/about/privacy-policy")
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .navigation();
            }
        });
        rlNotificationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the system notification settings only when notifications were off at
                // load; when they were on, the tap does nothing.
                if (isEnable) {
                    if (isEnable) {
                        NotificationUtils.gotoSet(context);
                    } else {
                        showTs(getString(R.string.notify_ready_open));
                    }
                }
            }
        });
        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is cleared only after the user confirms in the dialog.
                CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.clear_cache_hint), getString(R.string.sure), getString(R.string.cancel));
                dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        // A true result shows the success toast and false shows the "already
                        // clear" toast. Either way the size label is reloaded, and a lookup
                        // failure is only logged.
                        if (CacheUtils.clearAllCache(context)) {
                            showTs(context.getString(R.string.clear_cache_success));
                        } else {
                            showTs(context.getString(R.string.cache_already_clear));
                        }
                        try {
                            tvCacheSize.setText(CacheUtils.getTotalCacheSize(context));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });
        rlCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the request when Utils.isFastClick reports a rapid repeat tap, so a burst
                // of taps does not post several checks.
                if (!Utils.isFastClick()) {
                    verHandlerReq();
                }
            }
        });
        tvLoginOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs only after the user confirms.
                CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.login_out_dialog), getString(R.string.sure), getString(R.string.cancel));
                dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                    @Override
                    public void onClick() {
                        loginOutData();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Posts an empty body to the logout endpoint. Success requires both the envelope flag and a
     * true content value; a false value or a failed envelope shows the server message instead.
     * Network errors are toasted.
     */
    private void loginOutData() {
        Map<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.loginOut, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                BaseResponse baseResponse = new Gson().fromJson(content.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    // Gson parses the content field into an Object, and for a JSON boolean that
                    // object is a Boolean, which is cast here.
                    boolean isSuccess = (Boolean) baseResponse.getContent();
                    if (isSuccess) {
                        // The two branches are exclusive. With an IM id, teardown is left entirely
                        // to EaseUtils.loginOutMI, and this method does no clearing or navigation
                        // itself.
                        if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                            //退出环信
                            EaseUtils.loginOutMI();
                        } else {
                            Utils.outClear();
                            ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                            // Finishes every tracked activity except the one referenced by
                            // LoginActivity.instance, after the login route has been requested.
                            AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                        }
                    } else {
                        showTs(baseResponse.getMsg());
                    }
                } else {
                    showTs(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * 版本检查请求
     */
    private void verHandlerReq() {
        // The body carries fixed apkName and apkType values plus the installed version code from
        // Utils.GetVersion. The reply is parsed as a CheckBean.
        Map<String, Object> map = new HashMap<>();
        map.put("apkName", 16);
        map.put("apkType", 1);
        map.put("versionCode", Utils.GetVersion(this));
        HttpHelper.post("https://shopmi.vendorapp.example/app/check", map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                CheckBean baseResponse = new Gson().fromJson(content.toString(), CheckBean.class);
                // A null parse result is dropped without any message.
                if (baseResponse == null) {
                    return;
                }
                if (baseResponse.isSuccess()) {
                    // A successful reply with null content means no update is offered, and it is
                    // reported as already the latest version.
                    if (baseResponse.getContent() != null) {
                        versionHandler(baseResponse.getContent());
                    } else {
                        showTs(getString(R.string.version_latest_news));
                    }
                } else {
                    showTs(baseResponse.getMsg());
                }

            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * Stores the reply app-wide, and its version code under latest_version_code, before comparing,
     * so both are kept even when no dialog appears. For example, a server code of 12 against
     * installed 11 opens a dialog, while 11 against 11 shows the "latest" toast. The force flag,
     * read back from AppApplication, picks the manager mode: (true, false) when forced, (false,
     * true) otherwise.
     */
    private void versionHandler(CheckBean.ContentBean content) {
        if (content != null) {
            AppApplication.getInstance().setUpdateInfo(content);
            SpUtils.setInt("latest_version_code", content.getVersionCode());
            if (content.getVersionCode() > UpdateManager.getVersionCode(this)) {
                if (AppApplication.getInstance().getUpdateInfo().isIsForce()) {
                    mUpdateManager = new UpdateManager(true, false);
                    mUpdateManager.showUpdateDialog(context);
                } else {
                    mUpdateManager = new UpdateManager(false, true);
                    mUpdateManager.showUpdateDialog(context);
                }
            } else {
                showTs(getString(R.string.version_latest_news));
            }
        }
    }

    /**
     * Binds the fields by id from main_act_setting. An id missing from that layout leaves its
     * field null, and the first use of that field then throws.
     */
    private void initView() {
        rlServiceAgreement = (RelativeLayout) findViewById(R.id.rl_service_agreement);
        rlPrivacyPolicy = (RelativeLayout) findViewById(R.id.rl_privacy_policy);
        rlNotificationSettings = (RelativeLayout) findViewById(R.id.rl_notification_settings);
        imgNotificationSettings = (ImageView) findViewById(R.id.img_notification_settings);
        tvNotificationStatus = (TextView) findViewById(R.id.tv_notification_status);
        rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        imgClearCache = (ImageView) findViewById(R.id.img_clear_cache);
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        rlCheckVersion = (RelativeLayout) findViewById(R.id.rl_check_version);
        imgCheckVersion = (ImageView) findViewById(R.id.img_check_version);
        tvCheckVersion = (TextView) findViewById(R.id.tv_check_version);
        tvLoginOff = (TextView) findViewById(R.id.tv_login_off);

        viewBar = findViewById(R.id.view_bar);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        rlAccountSafe = (RelativeLayout) findViewById(R.id.rl_account_safe);
    }


}
