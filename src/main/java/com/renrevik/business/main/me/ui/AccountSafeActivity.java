/*
 * Shows the account security screen: a white status bar, a title, a back button that closes the
 * screen, and a row that opens the account-cancellation screen by router path.
 */
package com.renrevik.business.main.me.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;

/**
 * Other screens reach this one by building this same path string, so renaming it breaks those
 * navigations.
 */
@Route(path = "/app/qddBusiness/accountSafe")
public class AccountSafeActivity extends BaseActivity {


    private ImageView imgBack;
    private TextView tvTitleName;
    private ImageView imgRight;
    private TextView tvRight;
    private View viewBar;
    private RelativeLayout rlCancelAccount;

    @Override
    public void initData(Bundle bundle) {
        // Binds the views first; every later line in this method dereferences them and would throw
        // NullPointerException if this call moved below them.
        initView();
        //沉浸式状态栏
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();
        tvTitleName.setText(getString(R.string.account_safe));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the cancellation flow without finishing this screen, so pressing back returns
        // here.
        rlCancelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注销账号
                ARouter.getInstance().build("/app/qddBusiness/cancelAccount").navigation();

            }
        });
    }

    @Override
    public Object newP() {
        // No presenter is created for this screen.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_act_account_safe;
    }

    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        imgBack = findViewById(R.id.img_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        rlCancelAccount = findViewById(R.id.rl_cancel_account);
    }
}
