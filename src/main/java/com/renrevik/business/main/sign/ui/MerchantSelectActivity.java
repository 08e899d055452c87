/*
 * Shows a two-pane merchant picker: a category list, and beside it the merchants of the selected
 * category, both filled by one list request. The screen first highlights the category that holds
 * the currently stored merchant code. Tapping a merchant posts that choice. On success the
 * merchant's logo, name, token, user id and code are stored, and the screen then either opens the
 * main screen, setting up IM credentials and possibly the IM service, or returns RESULT_OK; in
 * both cases it then closes. A TokenBean posted on the bus, or a confirmed back press when from is
 * 0, logs the user out. Both adapters hold the activity's own lists, which are cleared and
 * refilled in place rather than replaced.
 */
package com.renrevik.business.main.sign.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.provider.EaseSettingsProvider;
import com.renrevik.business.main.EaseUtils;
import com.renrevik.business.main.MainActivity;
import com.renrevik.business.main.R;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.MyService;
import com.renrevik.business.main.base.bean.BaseResponse;
import com.renrevik.business.main.base.bean.ChooseMerchantBean;
import com.renrevik.business.main.base.bean.MerchantListBean;
import com.renrevik.business.main.base.bean.TokenBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.bus.RxSubscriptions;
import com.renrevik.business.main.base.dialog.CommonTwoBtnDialog;
import com.renrevik.business.main.base.http.ApiUrl;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.http.HttpJsonCallback;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.sign.adapter.CategoryAdapter;
import com.renrevik.business.main.sign.adapter.MerchantAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Route(path = "/app/qddBusiness/selectMerchant")
public class MerchantSelectActivity extends BaseActivity {
    private RecyclerView rvCategory, rvMerchant;
    /**
     * Categories from the list response; CategoryAdapter is built with this same list object.
     */
    private List<MerchantListBean.ContentDTO> categoryList = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * Merchants of the currently selected category; MerchantAdapter is built with this same list
     * object, so it is only ever cleared and refilled.
     */
    private List<MerchantListBean.ContentDTO.MerchantListDTO> merchantListDTOS = new ArrayList<>();
    private MerchantAdapter merchantAdapter;
    /**
     * Bus subscription for TokenBean events, kept so onDestroy can remove it from RxSubscriptions.
     */
    private Disposable subscribe;
    private View viewBar;
    private ImageView imgBack;
    private TextView tvTitleName;
    /**
     * Index into categoryList of the category shown first; it stays 0 unless loadMerchantList
     * finds the stored merchant code, and then it becomes the last category index that contains
     * that code.
     */
    private int selPos = 0;
    /**
     * Set by ARouter from the intent extra "from". A value of 0, which is also the default when
     * the extra is missing, makes back ask to log out; any other value just closes the screen.
     */
    @Autowired
    int from;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Injection must run before anything reads from; it fills the field through the generated
        // Autowired class.
        ARouter.getInstance().inject(context);
        // Views are looked up first because the status bar, the title, both adapters and the back
        // button below all use them.
        initView();
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true).barColor(R.color.white).init();
        tvTitleName.setText(getString(R.string.merchant_select));
        // Any TokenBean posted on the bus logs the user out here, whatever the event carries.
        subscribe = RxBus.getDefault().toObservable(TokenBean.class)
                .subscribe(new Consumer<TokenBean>() {
                    @Override
                    public void accept(TokenBean tokenBean) throws Exception {
                        // With a stored IM id, the IM logout helper handles the exit; otherwise
                        // local data is cleared, the login route is opened, and every activity
                        // except the login one is finished.
                        if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                            EaseUtils.loginOutMI();
                        } else {
                            Utils.outClear();
                            ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                            AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                        }
                    }
                });
        // Registered centrally as well, and removed again in onDestroy.
        RxSubscriptions.add(subscribe);
        // Both adapters must exist before the requests start, because the list callback calls
        // setData on them.
        initAdapter();
        initMerchantAdapter();
        // The agent-flag request runs alongside the list request; its result is read only later,
        // when a merchant is chosen.
        loadHasAgentOperate();
        loadMerchantList();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backEvent();
            }
        });
    }


    @Override
    public Object newP() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sign_act_merchant_select;
    }

    /**
     * Sends an empty logout request. Only a success response whose content is true ends the
     * session, using the same two-way exit as the TokenBean handler; any other outcome shows the
     * server message.
     */
    private void loginOutData() {
        Map<String, Object> map = new HashMap<>();
        HttpHelper.post(ApiUrl.loginOut, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                Gson gson = new Gson();
                BaseResponse response = gson.fromJson(content.toString(), BaseResponse.class);
                if (response.isSuccess()) {
                    Boolean result = (Boolean) response.getContent();
                    if (result) {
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
                } else {
                    showTs(response.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    /**
     * 商家列表
     */
    private void loadMerchantList() {
        Map<String, Object> map = new HashMap<>();
        // Posts an empty body; the response groups merchants under categories.
        HttpHelper.post(ApiUrl.getAppTransferPageMerchantList, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                Gson gson = new Gson();
                MerchantListBean merchantListBean = gson.fromJson(content.toString(), MerchantListBean.class);
                // A null parse result does nothing at all, with no message.
                if (merchantListBean != null) {
                    if (merchantListBean.isIsSuccess()) {
                        // An empty or missing content list leaves both panes and selPos unchanged.
                        if (merchantListBean.getContent() != null && merchantListBean.getContent().size() > 0) {
                            categoryList.clear();
                            categoryList.addAll(merchantListBean.getContent());
                            // Checks every merchant of every category against the stored merchant
                            // code. Example: categories A (x, y) and B (z) with stored code z give
                            // selPos 1, so B is highlighted and z is listed. A code found in both
                            // categories keeps the later index, because each match overwrites
                            // selPos.
                            for (int i = 0; i < categoryList.size(); i++) {
                                for (int j = 0; j < categoryList.get(i).getMerchantList().size(); j++) {
                                    if (categoryList.get(i).getMerchantList().get(j).getMerchantCode().equals(Utils.getMerchantCode())) {
                                        selPos = i;
                                    }
                                }
                            }
                            categoryAdapter.setData(categoryList, selPos);
                            // Cleared and refilled instead of reassigned, because MerchantAdapter
                            // was built with this same list object.
                            merchantListDTOS.clear();
                            merchantListDTOS.addAll(categoryList.get(selPos).getMerchantList());
                            merchantAdapter.setData(merchantListDTOS);
                        }
                    } else {
                        showTs(merchantListBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    private void loadHasAgentOperate() {
        Map<String, Object> map = new HashMap<>();
        // Uses its own fixed tag string rather than the activity's tag.
        HttpHelper.post(ApiUrl.isHasAgentOperate, map, "isHasAgentOperate", new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                Gson gson = new Gson();
                BaseResponse response = gson.fromJson(content.toString(), BaseResponse.class);
                if (response.isSuccess()) {
                    // The boolean is stored for loadChooseMerchant, which starts the IM service
                    // only when this flag is false.
                    Boolean result = (Boolean) response.getContent();
                    Utils.setIsAgentOperate(result);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * 类目列表
     */
    private void initAdapter() {
        // The adapter gets categoryList itself, so the clear and addAll calls in loadMerchantList
        // change what it holds.
        categoryAdapter = new CategoryAdapter(context, categoryList);
        rvCategory.setLayoutManager(new LinearLayoutManager(context));
        rvCategory.setHasFixedSize(true);
        categoryAdapter.setClickListener(new CategoryAdapter.mOnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Moves the highlight to the tapped category and swaps the right pane to that
                // category's merchants in the shared merchantListDTOS list.
                categoryAdapter.changeItemBg(position);
                merchantListDTOS.clear();
                merchantListDTOS.addAll(categoryList.get(position).getMerchantList());
                merchantAdapter.setData(merchantListDTOS);
            }
        });
        rvCategory.setAdapter(categoryAdapter);

    }

    /**
     * 商家列表
     */
    private void initMerchantAdapter() {
        merchantAdapter = new MerchantAdapter(context, merchantListDTOS);
        merchantAdapter.setClickListener(new MerchantAdapter.mOnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Passes the tapped entry along so that its logo, name and IM user data can be
                // stored once the server accepts the choice.
                loadChooseMerchant(merchantListDTOS.get(position).getMerchantCode(), merchantListDTOS.get(position));
            }
        });
        rvMerchant.setHasFixedSize(true);
        rvMerchant.setLayoutManager(new LinearLayoutManager(context));
        rvMerchant.setAdapter(merchantAdapter);
    }


    /**
     * Posts the chosen merchant code. Session data is written only when the server reports
     * success, and on that path the screen always finishes afterwards.
     */
    private void loadChooseMerchant(String merchantCode, MerchantListBean.ContentDTO.MerchantListDTO merchantListDTO) {
        Map<String, Object> map = new HashMap<>();
        map.put("merchantCode", merchantCode);
        HttpHelper.post(ApiUrl.chooseMerchant, map, tag, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                Gson gson = new Gson();
                ChooseMerchantBean chooseMerchantBean = gson.fromJson(content.toString(), ChooseMerchantBean.class);
                if (chooseMerchantBean.isSuccess()) {
                    /*
                     * 默认账号头像为LOGO
                     * */
                    Utils.setUserAvatar(merchantListDTO.getShopLogo());
                    Utils.setNickName(merchantListDTO.getMerchantName());
                    // Token and user id are updated only when the response carries content;
                    // otherwise the earlier values stay.
                    if (chooseMerchantBean.getContent() != null) {
                        Utils.setToken(chooseMerchantBean.getContent().getToken());
                        Utils.setUserId(chooseMerchantBean.getContent().getUserId());
                    }

                    // The merchant code is stored in every success case, so a later list load
                    // preselects this merchant's category.
                    Utils.setMerchantCode(merchantCode);
                    // Checks whether the main screen is already open. If MainActivity.instance is
                    // set, that object is looked up; otherwise a newly built MainActivity object
                    // is passed. When the main screen is not found, it is launched and IM is set
                    // up here; when it is found, this screen returns RESULT_OK to its caller
                    // instead.
                    if (MainActivity.instance != null ? !AppActivityManager.getAppManager().haveActivity(MainActivity.instance) : !AppActivityManager.getAppManager().haveActivity(new MainActivity())) {
                        ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                        // IM credentials are stored only when the merchant has customer service
                        // (value 1); otherwise an earlier merchant's stored values are cleared.
                        if (merchantListDTO.getUser().getHasCustomerService() == 1) {
                            Utils.setEaseIMId(merchantListDTO.getUser().getEaseMobId());
                            Utils.setEaseIMPwd(merchantListDTO.getUser().getEaseMobPwd());
                        } else {
                            Utils.setEaseIMId("");
                            Utils.setEaseIMPwd("");
                        }
                        // The IM service starts only for a non-agent account with a stored IM id.
                        if (!Utils.getIsAgentOperate() && !TextUtils.isEmpty(Utils.getEaseIMId())) {
                            Intent intent = new Intent(context, MyService.class);
                            intent.putExtra("easeMobId", Utils.getEaseIMId());
                            intent.putExtra("easeMobPwd", Utils.getEaseIMPwd());
                            startService(intent);
                        }
                    } else {
                        setResult(RESULT_OK);
                    }
                    // Both branches close this screen once the choice has succeeded.
                    finish();
                } else {
                    // A failed choice keeps the screen open and changes no stored session data.
                    showTs(chooseMerchantBean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                showTs(msg);
            }
        });
    }

    private void initeasemobe() {
        EMOptions options = new EMOptions();
        setPushMessage();
        EaseIM.getInstance().init(this, options);
        int pid = android.os.Process.myPid();
        String processAppName = Utils.getAppName(this, pid);
        if (processAppName == null || !processAppName.equalsIgnoreCase(getPackageName())) {
            Log.e("AppApplication", "enter the service process!");
        } else {
            options.setAcceptInvitationAlways(false);
            options.setAutoLogin(true);
            EMClient.getInstance().init(this, options);
            EMClient.getInstance().setDebugMode(false);
        }
    }

    private void setPushMessage() {
        EaseSettingsProvider settingsProvider = new EaseSettingsProvider() {

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                return SpUtils.getMessageVoiceState();
            }

            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                return SpUtils.getMessagetVibrateState();
            }

            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                return false;
            }

            @Override
            public boolean isSpeakerOpened() {
                return false;
            }
        };
        EaseIM.getInstance().setSettingsProvider(settingsProvider);

    }

    /**
     * When from is 0, back is treated as leaving the session, so the user must confirm before
     * loginOutData runs; any other value only closes this screen.
     */
    private void backEvent() {
        if (from == 0) {
            CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, getString(R.string.login_out_dialog),
                    getString(R.string.sure), getString(R.string.cancel));
            dialog.setOnAgreeClickListener(new CommonTwoBtnDialog.OnAgreeClickListener() {
                @Override
                public void onClick() {
                    loginOutData();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so the default close does not happen and
        // backEvent alone decides; every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //返回键的操作
                backEvent();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Every view found here is used later in initData; the ids come from the
     * sign_act_merchant_select layout.
     */
    private void initView() {
        rvCategory = findViewById(R.id.rv_category);
        rvMerchant = findViewById(R.id.rv_merchant);
        viewBar = findViewById(R.id.view_bar);
        imgBack = findViewById(R.id.img_back);
        tvTitleName = findViewById(R.id.tv_title_name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscription added in initData; the null check covers an activity destroyed
        // before initData assigned it.
        if (subscribe != null) {
            RxSubscriptions.remove(subscribe);
        }
    }
}
