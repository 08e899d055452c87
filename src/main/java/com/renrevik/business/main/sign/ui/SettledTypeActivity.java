/*
 * Lets a newly registered user choose how to settle as a merchant. Each of the three entries opens
 * a web page through ARouter. The enterprise and individual entries load the same settlement page
 * in the bridge route with merchanttype 0 or 1, and the third loads a partner page tagged with the
 * app's version name. The back arrow and the back key both go through goBack, which either returns
 * to an existing MainActivity or opens the main route. A static instance exposes the live activity
 * to other code.
 */
package com.renrevik.business.main.sign.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.utils.Utils;

@Route(path = "/app/qddBusiness/settledType")
public class SettledTypeActivity extends BaseActivity {

    /**
     * Set in initData and cleared in onDestroy only if it still points to this activity, so
     * destroying an older instance does not clear a newer one.
     */
    public static Activity instance;
    private LinearLayout llEnterpriseSettlement;
    private LinearLayout llIndividualSettlement;
    private View viewBar;
    private ImageView imgBack;
    private LinearLayout llYinqiSettlement;

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        instance = context;
        initView();
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true).barColor(R.color.white).init();
        initListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sign_settled_type;
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        llEnterpriseSettlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //企业入驻
                ARouter.getInstance().build("/app/qddBusiness/h5/bridge")
                        .withString("url", "https://app.shop-portal.example/appfile/settled/enter?merchanttype=0")
                        .withBoolean("isShowProgressbar", false)
                        .withBoolean("isShowTitle", false)
                        .navigation();
            }
        });

        llIndividualSettlement.setOnClickListener(new View.OnClickListener() {//个体户入驻
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/app/qddBusiness/h5/bridge")
                        .withString("url", "https://app.shop-portal.example/appfile/settled/enter?merchanttype=1")
                        .withBoolean("isShowProgressbar", false)
                        .withBoolean("isShowTitle", false)
                        .navigation();
            }
        });

        llYinqiSettlement.setOnClickListener(new View.OnClickListener() {//银企入驻
            @Override
            public void onClick(View v) {
                // Appends the version from Utils.GetVersionName as the ver parameter. Unlike the
                // other two entries, this page opens in the image route with a back button and no
                // share button.
                ARouter.getInstance().build("/app/qddBusiness/h5/image")
                        .withString("url", "https://yq.partner-service.example/?ver=" + Utils.GetVersionName(context))
                        .withBoolean("isShowBackBtn", true)
                        .withBoolean("isShowShareBtn", false)
                        .withBoolean("isShowProgressbar", false)
                        .navigation();
            }
        });
    }

    //按下返回键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by goBack instead. super.onKeyDown is not called for this key, so the
        // default back handling is not started here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // Checks whether MainActivity is on AppActivityManager's stack, using the static instance
        // when it is set. If it is not, the main route is opened and all tracked activities except
        // MainActivity.instance are finished, so this page does not stay behind the home screen.
        // Otherwise this page simply finishes.
        if (MainActivity.instance == null
                ? !AppActivityManager.getAppManager().haveActivity(new MainActivity())
                : !AppActivityManager.getAppManager().haveActivity(MainActivity.instance)) {
            ARouter.getInstance().build("/app/qddBusiness/main").navigation();
            AppActivityManager.getAppManager().finishAllExceptActivity(MainActivity.instance);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void initView() {
        llEnterpriseSettlement = (LinearLayout) findViewById(R.id.ll_enterprise_settlement);
        llIndividualSettlement = (LinearLayout) findViewById(R.id.ll_individual_settlement);
        viewBar = findViewById(R.id.view_bar);
        imgBack = (ImageView) findViewById(R.id.img_back);
        llYinqiSettlement = (LinearLayout) findViewById(R.id.ll_yinqi_settlement);
    }
}
