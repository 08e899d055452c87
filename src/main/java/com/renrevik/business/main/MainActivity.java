/*
 * Hosts the bottom-tab screen, where a RadioGroup picks which of three fragments (home, messages,
 * user) is visible in one FrameLayout. Each fragment is created on its first visit and afterwards
 * only hidden or shown, in a single transaction per switch. initData must run its steps in order:
 * route injection, permission request, view lookup, fragment setup, then RxBus subscriptions that
 * switch tabs, finish the chat login or end the session. setTabSelect keeps cacheFrag and
 * beforeCheckPos in step with the visible fragment. onDestroy undoes the subscriptions and
 * services, and back must be pressed twice within two seconds to quit.
 */
package com.renrevik.business.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.exceptions.HyphenateException;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.app.UpdateManager;
import com.renrevik.business.main.base.bean.MainTab;
import com.renrevik.business.main.base.bean.TokenBean;
import com.renrevik.business.main.base.bus.EaseMobRxBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.UpdateUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.MsgRadioButton;
import com.renrevik.business.main.home.HomeFragment;
import com.renrevik.business.main.hx.ChatPresenter;
import com.renrevik.business.main.hx.HMSPushHelper;
import com.renrevik.business.main.me.UserFragment;
import com.renrevik.business.main.msg.MsgFragment;
import com.renrevik.business.main.sign.ui.LoginActivity;
import com.zaaach.tabradiobutton.TabRadioButton;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/app/qddBusiness/main")
public class MainActivity extends BaseActivity {
    public static final String EXTRA_TAB_INNER_POSITION = "tab_inner_position";
    /**
     * Bundle key read by onNewIntent: 0, 1 and 2 select a tab; any other value, including the -1
     * used when the key is absent, changes nothing.
     */
    public static final String EXTRA_TAB_POSITION = "tab_position";
    /**
     * Set to the running activity at the start of initData.
     */
    public static Activity instance;
    private RadioGroup tabsRg;
    private FrameLayout frameLayout;
    private TabRadioButton homeTab;
    private TabRadioButton dataTab;
    private MsgRadioButton msgTab;
    private TabRadioButton meTab;

    public HomeFragment mHomeFragment;
    public MsgFragment mMsgFragment;
    public UserFragment mUserFragment;
    /**
     * The fragment now on screen; setTabSelect hides it before showing the next one, and
     * onActivityResult forwards results only while it is the home fragment.
     */
    public Fragment cacheFrag = null;
    private Fragment fg;
    /**
     * Callers must put a fresh transaction here before each setTabSelect call, because
     * setTabSelect commits it and a committed transaction cannot be reused.
     */
    private FragmentTransaction transaction;
    private FragmentManager fm;
    private UpdateManager mUpdateManager;

    /**
     * Clears the double-back flag; exit() posts this message 2000 ms after the first press, which
     * sets the window for the second press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Group position of the last shown tab (0 home, 1 messages, 2 user), written by setTabSelect
     * and passed to setRadioTab to re-check that button when the message tab is refused.
     */
    private int beforeCheckPos = 0;
    /**
     * Static, so the flag is shared by every instance of this activity; it is true only between a
     * first back press and the handler message.
     */
    private static boolean isExit;
    private boolean isTop = false;
    private boolean isHome = false;

    /**
     * Filled by ARouter.inject in initData from the "haveMerchant" Intent extra; false when the
     * extra is absent.
     */
    boolean haveMerchant;

    /**
     * Needs initView to have run, since it uses tabsRg. The listener is installed first, then the
     * home fragment is shown with its own transaction and the group's first child is checked, so
     * the layout must put the home button at index 0.
     */
    private void initFragment() {

        //初始化Fragment的管理器
        fm = this.getSupportFragmentManager();

        //设置RadioGroup监听设置
        if (tabsRg != null) {
            tabsRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    isHome = false;

                    cacheCheckId = checkedId;

                    // Without login the message tab is not shown. The user is routed to login, the
                    // visible fragment stays as it was and its button is checked again.
                    if (checkedId == R.id.msg_tab) {
                        if (!Utils.isLogin()) {
                            ARouter.getInstance().build("/app/qddBusiness/login").withString("registerMethod", "3").navigation();
                            setRadioTab(beforeCheckPos);
                            return;
                        } else {
                            transaction = fm.beginTransaction();
                            setTabSelect(checkedId);
                        }
                    } else {
                        // A new transaction is opened for every switch because setTabSelect
                        // commits the one it is handed.
                        transaction = fm.beginTransaction();
                        setTabSelect(checkedId);
                    }
                }
            });
        }

        //初始化事务
        transaction = fm.beginTransaction();
        //第一次进入默认显示的Fragment为第一个侧边栏按钮所对应的Fragment
        setTabSelect(R.id.home_tab);
        TabRadioButton tabWidget = (TabRadioButton) tabsRg.getChildAt(0);
        tabWidget.setChecked(true);
        cacheCheckId = R.id.home_tab;
    }

    public ServiceConnection connection;
    public ServiceConnection connectionIM;
    public ServiceConnection connectionPoint;
    public Intent intent;
    public Intent intentIm;
    public Intent t;

    /**
     * Lets a relaunch of the running activity pick a tab. A null intent, an intent with no extras
     * or a position other than 0 to 2 leaves the current tab. For example, extras with
     * tab_position=2 call setRadioTab(2), which checks the user button.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showLog("onNewIntent");
        if (intent == null) {
            return;
        }
        Bundle bundleExtra = intent.getExtras();
        if (bundleExtra == null) {
            return;
        }
        int index = bundleExtra.getInt(EXTRA_TAB_POSITION, -1);

        switch (index) {
            case 0:
                setRadioTab(0);
                break;
            case 1:
                setRadioTab(1);
                break;
            case 2:
                setRadioTab(2);
                break;
        }
    }

    /**
     * RadioTab切換
     *
     * @param position
     */
    public void setRadioTab(int position) {
        if (position == 1) {
            MsgRadioButton tabWidget = (MsgRadioButton) tabsRg.getChildAt(position);
            tabWidget.setChecked(true);
        } else {
            TabRadioButton tabWidget = (TabRadioButton) tabsRg.getChildAt(position);
            tabWidget.setChecked(true);
        }
    }

    private int cacheCheckId;

    /**
     * 設置頁面切換
     *
     * @param checkId
     */
    private void setTabSelect(int checkId) {
        if (cacheFrag != null) {
            transaction.hide(cacheFrag);
        }
        if (checkId == R.id.home_tab) {
            beforeCheckPos = 0;
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
                transaction.add(R.id.frameLayout, mHomeFragment);
            } else {
                mHomeFragment.changeViewBar();
                transaction.show(mHomeFragment);
            }
            cacheFrag = mHomeFragment;
        } else if (checkId == R.id.msg_tab) {
            beforeCheckPos = 1;
            if (mMsgFragment == null) {
                mMsgFragment = new MsgFragment();
                transaction.add(R.id.frameLayout, mMsgFragment);
            } else {
                mMsgFragment.changeViewBar();
                transaction.show(mMsgFragment);
            }
            cacheFrag = mMsgFragment;
        } else if (checkId == R.id.me_tab) {
            beforeCheckPos = 2;
            if (mUserFragment == null) {
                mUserFragment = new UserFragment();
                transaction.add(R.id.frameLayout, mUserFragment);
            } else {
                transaction.show(mUserFragment);
            }
            cacheFrag = mUserFragment;
        }
        // Allows the commit even after the activity state has been saved, for example when a bus
        // event switches tabs in the background; the switch may then be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        ChatPresenter.getInstance().removeListener();
        if (mainTabSubscribe != null) {
            RxSubscriptions.remove(mainTabSubscribe);
        }
        if (easeMobSubscribe != null) {
            RxSubscriptions.remove(easeMobSubscribe);
        }
        if (tokenSubscribe != null) {
            RxSubscriptions.remove(tokenSubscribe);
        }
        if (isBind) {
            unbindService(connection);
            isBind = false;
        }
        if (isBindPoint) {
            unbindService(connectionPoint);
            isBindPoint = false;
        }
        if (t != null) {
            stopService(t);
        }
        if (intent != null) {
            stopService(intent);
        }
        if (intentIm != null) {
            stopService(intentIm);
        }
        super.onDestroy();
    }

    /**
     * Must be set true by whatever binds connection. onDestroy unbinds only when the flag is true,
     * because unbinding a connection that is not bound throws.
     */
    public boolean isBind = false;
    public boolean isBindPoint = false;

    private Disposable mainTabSubscribe, easeMobSubscribe, tokenSubscribe;

    @Override
    public void initData(Bundle savedInstanceState) {
        instance = this;

        ARouter.getInstance().inject(this);

        // Permissions are requested only on API 23 and above; the callback leaves onGranted empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XXPermissions.with(this)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> list, boolean b) {
                        }
                    });
        }

        // Installs a VM policy built with no options, so no VM checks are active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // The optional "data" extra must be a JSON object; only its n_extras field is logged, and
        // malformed JSON is caught and printed.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("data"))) {
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data"));
                String extra = jsonObject.optString("n_extras");
                showLog(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stores a new upper-case random UUID as the trace id each time this screen is created.
        SpUtils.setString(Constants.TRACE_ID, UUID.randomUUID().toString().toUpperCase());
        initView();
        initFragment();

        //切换到指定的页面
        mainTabSubscribe = RxBus.getDefault().toObservable(MainTab.class)
                .subscribe(new Consumer<MainTab>() {
                    @Override
                    public void accept(MainTab mainTab) throws Exception {

                        // Only index 1 is handled, and any other index is ignored. Unlike the tab
                        // listener, this path does not check the login state before showing the
                        // message fragment.
                        if (mainTab.getIndex() == 1) {
                            //切换到消息页面
                            transaction = fm.beginTransaction();
                            setTabSelect(R.id.msg_tab);
                            //切换到消息页面
                            MsgRadioButton tabWidget = (MsgRadioButton) tabsRg.getChildAt(1);
                            tabWidget.setChecked(true);
                            cacheCheckId = R.id.msg_tab;
                        }
                    }
                });
        RxSubscriptions.add(mainTabSubscribe);

        //登录环信后续操作
        easeMobSubscribe = RxBus.getDefault().toObservable(EaseMobRxBean.class)
                .subscribe(new Consumer<EaseMobRxBean>() {
                    @Override
                    public void accept(EaseMobRxBean easeMobRxBean) throws Exception {

                        // The IM service started through intentIm is stopped on both success and
                        // failure.
                        if (intentIm != null) {
                            stopService(intentIm);
                        }
                        // On success the client turns on offline push, registers ChatPresenter,
                        // loads groups and conversations and then asks for the HMS token. On
                        // failure it clears the login state, opens the login route and finishes
                        // every activity except LoginActivity.instance.
                        if (easeMobRxBean.isSuccess()) {
                            try {
                                EMClient.getInstance().pushManager().enableOfflinePush();
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                            //添加chat对象
                            EaseIM.getInstance().addChatPresenter(ChatPresenter.getInstance());

                            // 加载群组及会话
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();

                            //开启华为推送,部分手机
                            HMSPushHelper.getInstance().getHMSToken(context);
                            showLog("登录聊天服务器成功！");
                        } else {
                            showLog("登录环信聊天服务器失败！");
                            Utils.outClear();
                            ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                            AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                        }
                    }
                });
        RxSubscriptions.add(easeMobSubscribe);

        // Each TokenBean event ends the session, whatever its content. If a chat id is stored,
        // only the chat logout runs; otherwise local login data is cleared and the stack is
        // reduced to the login screen.
        tokenSubscribe = RxBus.getDefault().toObservable(TokenBean.class)
                .subscribe(new Consumer<TokenBean>() {
                    @Override
                    public void accept(TokenBean token) throws Exception {

                        //环信如果已经登录则退出登录
                        if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                            EaseUtils.loginOutMI();
                        } else {
                            Utils.outClear();
                            ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                            AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                        }
                    }
                });
        RxSubscriptions.add(tokenSubscribe);

        //检查APP版本更新
        UpdateUtils.checkUpdate(context);
    }

    /**
     * Sends the stored register id as deviceToken; errors are shown as a toast, and a successful
     * reply is ignored.
     */
    private void regPush() {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceToken", Utils.getRegisterId());
        HttpHelper.post(ApiUrl.regPush, params, tag, new HttpJsonCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                showTs(msg);
            }

            @Override
            public void onSuccess(JSONObject data) {

            }
        });
    }

    //权限
    private String[] permissions = {
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
    };

    @Override
    public int getLayoutId() {
        return R.layout.main_activity;
    }

    /**
     * Looks up the tab buttons and container from main_activity; each cast must match the view
     * type in that layout.
     */
    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        homeTab = (TabRadioButton) findViewById(R.id.home_tab);
        dataTab = (TabRadioButton) findViewById(R.id.data_tab);
        msgTab = (MsgRadioButton) findViewById(R.id.msg_tab);
        meTab = (TabRadioButton) findViewById(R.id.me_tab);

        tabsRg = (RadioGroup) findViewById(R.id.tabs_rg);
    }

    /**
     * Back is handed to exit() and super is not called for it, so the default back handling does
     * not run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press sets isExit, shows a hint and schedules the reset after 2000 ms. A second
     * press before that finishes the activity and ends the process with System.exit(0). Example:
     * presses at 0 s and 1.5 s quit, while presses at 0 s and 2.5 s only show the hint twice.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Results are forwarded to HomeFragment only when the request code is its own and home is the
     * visible tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == HomeFragment.requestCode && cacheFrag instanceof HomeFragment) {
            mHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
