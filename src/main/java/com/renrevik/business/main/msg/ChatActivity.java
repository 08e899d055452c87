/*
 * Hosts a single chat: initData titles the screen with the userName extra and embeds
 * EaseChatFragment. The fragment receives the launching intent's extras with isRoaming set to
 * true. Both the back icon and the system back key go through onBackPressed, which posts a sticky
 * ChatList event on RxBus; MsgFragment refreshes its conversation list on that event. It also
 * hides the keyboard in one case before finishing.
 */
package com.renrevik.business.main.msg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.hyphenate.easeui.modules.chat.EaseChatFragment;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bus.ChatList;
import com.renrevik.business.main.base.bus.RxBus;

/**
 * @Description 聊天
 */
@Route(path = "/app/qddBusiness/chat")
public class ChatActivity extends BaseActivity {
    private EaseChatFragment chatFragment;
    private ImageView imgBack;

    @Override
    public int getLayoutId() {
        // Starts with the keyboard hidden. This mode is also the value that onBackPressed compares
        // against.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return R.layout.main_act_chat;
    }

    private TextView tvTitleName;

    @Override
    public Object newP() {
        return null;
    }

    private View viewBar;

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();

        // Long names are cut to about ten ems, with an ellipsis at the end.
        tvTitleName.setMaxEms(10);
        tvTitleName.setEllipsize(TextUtils.TruncateAt.END);
        // The launching intent must carry extras; if getExtras returns null, this line throws.
        tvTitleName.setText(getIntent().getExtras().getString("userName"));

        chatFragment = new EaseChatFragment();
        // The same extras bundle is passed on, so the conversationId, chatType and extra values
        // put there by MsgFragment reach the chat fragment.
        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("isRoaming", true); //是否从第三方补拉历史消息
        chatFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go ahead even if instance state has already been
        // saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, chatFragment)
                .commitAllowingStateLoss();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
    }

    @Override
    public void onBackPressed() {
        // Posted before any other step, so the conversation list refreshes however the screen is
        // left.
        RxBus.getDefault().postSticky(new ChatList());

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the window's soft input mode differs from the hidden
        // state and a view has focus. Every branch still ends in super.onBackPressed.
        if (inputMethodManager != null && getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
