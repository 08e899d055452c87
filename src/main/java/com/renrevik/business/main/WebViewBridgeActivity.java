/*
 * Shows a web page inside a bridge-enabled WebView and gives the page native actions through named
 * JavaScript handlers: navigation, user data, chat, dialing, logout, list refresh and photo
 * upload. pageInit runs initView, then receiveInit, then cusInit, because cusInit needs both the
 * views and the launch extras. Photos reach the page in two ways. The submitPhoto handler leads to
 * isPermission, a camera/album dialog, PictureSelector, onActivityResult and uploadImage, and the
 * uploaded path is returned through the saved mFunction. A page file input leads to the
 * WebChromeClient chooser methods, isPermissionNew, takePhoto and onActivityResult, and
 * chooseBelow or chooseAbove then hand a Uri back to the pending ValueCallback.
 */
package com.renrevik.business.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.hyphenate.easeui.model.ExtraBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.app.Constants;
import com.renrevik.business.main.base.bean.ChatBean;
import com.renrevik.business.main.base.bean.FormFileOneBean;
import com.renrevik.business.main.base.bean.RefreshBean;
import com.renrevik.business.main.base.bean.UploadBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.dialog.CameraDialog;
import com.renrevik.business.main.base.http.ApiService;
import com.renrevik.business.main.base.utils.DisplayUtil;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.utils.SystemUtil;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.AndroidBug5497Workaround;
import com.renrevik.business.main.base.view.GlideEngine;
import com.renrevik.business.main.sign.ui.LoginActivity;
import com.renrevik.business.main.sign.ui.SettledTypeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ARouter registers this activity under this path string, so other screens open it by building the
 * same path and passing the extras that receiveInit reads.
 */
@Route(path = "/app/qddBusiness/h5/bridge")
public class WebViewBridgeActivity extends BaseActivity {
    /**
     * Prefix for the header-style keys in getUserData, so for example "Token" becomes
     * "Qdd-Merchant-Token".
     */
    private String prefix = "Qdd-Merchant-";
    /**
     * Only the submitPhoto handler sets this. Its type decides cropping, its fileSource is sent
     * with the upload, and its path is filled from the server reply before it is serialized back
     * to the page.
     */
    private UploadBean uploadBean;
    /**
     * JavaScript callback saved from submitPhoto. It is invoked only after a successful upload, so
     * a denied permission, a cancelled pick or a failed upload never answers the page.
     */
    private CallBackFunction mFunction;
    String mUrl;
    String mShareTitle;
    String mShareContent;
    String mShareTargetUrl;
    String mShareImageUrl;
    String mActivityId;
    boolean isShowTitle;
    boolean isShowBackBtn;
    boolean isShowShareBtn;
    boolean isCount;
    /**
     * Chooses what onProgressChanged shows while loading: the progress bar when true, and only the
     * loading image when false.
     */
    boolean isShowProgressbar;
    private boolean isEnableCrop;//图片剪切
    //以下是用来接收用户修改过来的采集模板信息
    private String editType = "";
    private String goodId;
    private String goodCode;
    private String approveStatus;
    /**
     * Defaults to 0 when the extra is absent, and getUserData sends it to the page as a string.
     */
    int clueBackType;

    /**
     * Both permissions are requested together, so the grant callbacks run only after the whole
     * request is answered.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE};
    private View viewBar;
    private RelativeLayout rlTitle;
    private ImageView imgBack;
    private TextView tvTitleName;
    private BridgeWebView contentWebview;
    private ProgressBar webviewProgressbar;
    private ImageView imgLoading;
    /**
     * File Uri that takePhoto asks the camera app to write to. chooseBelow and chooseAbove fall
     * back to it when the result Intent carries no Uri, and updatePhotos sends it to the media
     * scanner.
     */
    private Uri imageUri;
    private String fileName;
    /**
     * Set in onActivityResult from the request code. It tells uploadImage whether the path it
     * receives is parsed as a Uri string or used as a plain file path.
     */
    private boolean isCamera = false;


    /**
     * The order matters: cusInit reads mUrl and the visibility flags set by receiveInit and uses
     * the views found by initView.
     */
    private void pageInit() {
        initView();
        receiveInit();
        cusInit();
    }

    /**
     * When an extra is absent, the title and back button are shown, sharing is off and the
     * progress bar is shown. String extras that are absent stay null.
     */
    private void receiveInit() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        isShowTitle = intent.getBooleanExtra("isShowTitle", true);
        isShowBackBtn = intent.getBooleanExtra("isShowBackBtn", true);
        isShowShareBtn = intent.getBooleanExtra("isShowShareBtn", false);
        mShareTitle = intent.getStringExtra("shareTitle");
        mShareContent = intent.getStringExtra("shareContent");
        mShareTargetUrl = intent.getStringExtra("shareTargetUrl");
        mShareImageUrl = intent.getStringExtra("shareImageUrl");
        isCount = intent.getBooleanExtra("isCount", false);
        mActivityId = intent.getStringExtra("activityId");
        isShowProgressbar = intent.getBooleanExtra("isShowProgressbar", true);
        //以下是用来接收用户修改过来的采集模板信息
        editType = intent.getStringExtra("editType");
        goodId = intent.getStringExtra("goodId");
        goodCode = intent.getStringExtra("goodCode");
        approveStatus = intent.getStringExtra("approveStatus");
        clueBackType = intent.getIntExtra("clueBackType", 0);
    }

    /**
     * Set only by the page through the backHome handler, and read only when goBack leaves this
     * screen.
     */
    private boolean backHome = false;

    /**
     * Steps back through the page history first. It leaves this activity only when there is no
     * history left, and then either finishes or rebuilds the main screen.
     */
    private void goBack() {
        if (contentWebview.canGoBack()) {
            // Before going back, the cache mode is switched so earlier pages come from cache
            // before the network. The setting is never reset, so later loads keep it.
            contentWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            contentWebview.goBack();
        } else {
            // Checks whether the main screen is still alive. When its static instance is set, the
            // activity manager is asked about it; otherwise the check falls back to
            // Utils.isLaunchedActivity.
            if (MainActivity.instance != null ? AppActivityManager.getAppManager().haveActivity(MainActivity.instance) : Utils.isLaunchedActivity(context, MainActivity.class)) {
                // When the page has flagged backHome, the settled-type screen below is closed as
                // well, so finishing lands on an earlier screen.
                if (backHome) {
                    if (SettledTypeActivity.instance != null) {
                        if (AppActivityManager.getAppManager().haveActivity(SettledTypeActivity.instance)) {
                            AppActivityManager.getAppManager().finishActivity(SettledTypeActivity.instance);
                        }
                    } else {
                        if (AppActivityManager.getAppManager().haveActivity(new SettledTypeActivity())) {
                            AppActivityManager.getAppManager().finishActivity(new SettledTypeActivity());
                        }
                    }
                }
                finish();
            } else {
                // No main screen is alive, so it is routed to first and then every other activity
                // is closed, so the app does not end up empty.
                ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                AppActivityManager.getAppManager().finishAllExceptActivity(MainActivity.instance);
            }
        }
    }

    //初始化webview
    @SuppressLint("JavascriptInterface")
    private void cusInit() {

        // Every time the screen opens, session cookies, persistent cookies and all web storage are
        // cleared, so the page never starts with state left by an earlier visit.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        
        // On Lollipop and later the cookie changes are written with flush; older versions use
        // CookieSyncManager.sync instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        WebStorage.getInstance().deleteAllData();

        //调试版开启远程调试
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //状态栏沉浸式
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();

        // When the title bar is hidden, no click listener is attached to the back image, so
        // leaving works only through the system back key and onBackPressed.
        if (!isShowTitle) {
            rlTitle.setVisibility(View.GONE);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
            // The back image is only ever switched to visible here. With isShowBackBtn false it
            // keeps whatever visibility the layout gives it.
            if (imgBack != null && isShowBackBtn) {
                imgBack.setVisibility(View.VISIBLE);
            }

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        AndroidBug5497Workaround.assistActivity(this);

        WebViewInitUtil.init(contentWebview);

        // Bridge messages that name no registered handler go to DefaultHandler.
        contentWebview.setDefaultHandler(new DefaultHandler());

        // Nothing is loaded when the url extra is missing or empty. The loading image starts only
        // while the context is still alive, because Glide cannot be started on a destroyed
        // activity.
        if (!TextUtils.isEmpty(mUrl) && contentWebview != null) {
            if (!Utils.isDestroy(context)) {
                Glide.with(context).load(R.mipmap.loading).into(imgLoading);
            }
            //加载页面
            contentWebview.loadUrl(mUrl);
        }

        //js调用android 增加bridge参数
        contentWebview.registerHandler("backHome", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Only sets the flag for goBack and never calls the page back.
                backHome = true;
            }

        });

        contentWebview.registerHandler("backToSelectMerchantType", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        // The page sends a JSON UploadBean. Only the type "shopLogo" turns on square cropping. The
        // callback is stored for uploadImage, which runs only after the permission request,
        // dialog, picker and activity result have finished.
        contentWebview.registerHandler("submitPhoto", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);
                uploadBean = new Gson().fromJson(data, UploadBean.class);
                if (uploadBean.getType().equals("shopLogo")) {
                    isEnableCrop = true;
                } else {
                    isEnableCrop = false;
                }
                isPermission();
                mFunction = function;
            }
        });

        contentWebview.registerHandler("enterEnd", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Marks the registration source as 1, then closes the settled-type screen and
                // returns to a main screen, creating one through the router when none is alive.
                Utils.setRegisterSource(1);

                boolean isHaveMainActivity = MainActivity.instance != null ? AppActivityManager.getAppManager().haveActivity(MainActivity.instance) : AppActivityManager.getAppManager().haveActivity(new MainActivity());
                if (SettledTypeActivity.instance != null) {
                    AppActivityManager.getAppManager().finishActivity(SettledTypeActivity.instance);
                }
                if (isHaveMainActivity) {
                    finish();
                } else {
                    ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                    AppActivityManager.getAppManager().finishAllExceptActivity(MainActivity.instance);
                }
            }
        });

        contentWebview.registerHandler("getUserData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers at once with the JSON built by getUserData.
                function.onCallBack(getUserData());
            }
        });

        contentWebview.registerHandler("chat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);
                // The page sends a ChatBean. The target IM id is trimmed and lowercased for both
                // the conversation id and the extra, so the two values match. The sender's avatar,
                // nickname and IM id come from the locally stored user.
                ChatBean chatBean = new Gson().fromJson(data, ChatBean.class);

                Bundle bundle = new Bundle();
                bundle.putString("conversationId", chatBean.getToHXId().trim().toLowerCase());
                bundle.putInt("chatType", 1);
                ExtraBean extraBean = new ExtraBean();
                extraBean.setToHXId(chatBean.getToHXId().trim().toLowerCase());
                extraBean.setToHeadUrl(chatBean.getToHeadUrl());
                extraBean.setToNickName(chatBean.getToNickName());
                extraBean.setFromHeadUrl("https://res.merchant.example/" + Utils.getUserAvatar());
                extraBean.setFromNickName(Utils.getNickName());
                extraBean.setFromHXId(Utils.getEaseIMId());
                bundle.putSerializable("extra", extraBean);
                bundle.putString("userName", chatBean.getToNickName());

                // chatType 1 and the serialized ExtraBean go to the chat route together with the
                // target nickname as userName.
                ARouter.getInstance().build("/app/qddBusiness/chat").with(bundle).navigation();
            }
        });

        contentWebview.registerHandler("callPhone", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent phoneIntent = new Intent();
                phoneIntent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number from the page filled in. It does
                // not place the call, so no call permission is needed.
                phoneIntent.setData(Uri.parse("tel:" + data));
                startActivity(phoneIntent);
            }
        });

        contentWebview.registerHandler("previewGoods", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When the package named by QDD_PACKAGE_NAME is installed, its deep link opens the
                // goods preview for the goodCode sent by the page, with noOperation=true.
                // Otherwise a download page opens in a browser. Both start in a new task.
                if (Utils.checkApplication(context, Constants.QDD_PACKAGE_NAME)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp://qdd/qddapp/convertional/goodsDetail/preview?goodCode=" + data + "&noOperation=true"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.renrevik.component&ckey=CK1499365785490"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        contentWebview.registerHandler("loginOut", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When an IM account id is stored, logout is handed to EaseUtils.loginOutMI.
                // Otherwise local user data is cleared here and every activity except the login
                // screen is closed.
                if (!TextUtils.isEmpty(Utils.getEaseIMId())) {
                    //注销环信
                    EaseUtils.loginOutMI();
                } else {
                    //清除本地用户数据
                    Utils.outClear();
                    ARouter.getInstance().build("/app/qddBusiness/login").navigation();
                    AppActivityManager.getAppManager().finishAllExceptActivity(LoginActivity.instance);
                }
            }
        });

        contentWebview.registerHandler("refreshGoodsList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Posts an empty RefreshBean on RxBus so subscribers elsewhere reload their goods
                // list. Nothing is sent back to the page.
                RxBus.getDefault().post(new RefreshBean());
            }
        });

        contentWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // With the progress bar enabled, the loading image is hidden on the first callback
                // and the bar tracks progress. For example, 40 shows the bar at 40, and 100 hides
                // it. With the bar disabled, the bar stays hidden and the loading image is removed
                // only at exactly 100.
                if (isShowProgressbar) {
                    imgLoading.setVisibility(View.GONE);
                    if (newProgress > 0) {
                        webviewProgressbar.setVisibility(View.VISIBLE);
                        webviewProgressbar.setProgress(newProgress);
                        if (newProgress >= 100) {
                            webviewProgressbar.setVisibility(View.GONE);
                        }
                    } else webviewProgressbar.setVisibility(View.GONE);
                } else {
                    webviewProgressbar.setVisibility(View.GONE);
                    if (newProgress == 100) {
                        imgLoading.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title view is updated only when the page reports a non-empty title, so the
                // previous text stays otherwise.
                if (tvTitleName != null) {
                    if (!TextUtils.isEmpty(title)) {
                        tvTitleName.setText(title);
                    }
                }
            }

            //3.0+调用 openFileChooser
            private void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                // Every single-Uri chooser overload ends here. It stores the callback for
                // chooseBelow and starts the permission flow, which leads to takePhoto.
                Log.e("FileChooser", "运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsgs;
                isPermissionNew();
            }

            //3.0--版本
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // Forwards to the one-argument form, and the chosen file types are ignored.
                Log.e("FileChooser", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                openFileChooser(uploadMsg);
            }

            //4.1+调用
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Forwards to the one-argument form, and the accept and capture hints are only
                // logged.
                Log.e("FileChooser", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadMsg);
            }

            //5.0+ 调用
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("FileChooser", "运行方法 onShowFileChooser");
                // Returning true tells the WebView that this code will answer filePathCallback
                // itself. onActivityResult must therefore deliver either Uris or null, or the
                // page's file input waits.
                mUploadCallbackAboveL = filePathCallback;
                isPermissionNew();
                return true;
            }
        });
    }

    /**
     * Permission flow for page file inputs. When access is granted, the camera/gallery chooser
     * opens through takePhoto.
     */
    private void isPermissionNew() {
        XXPermissions.with(context)
                // 申请多个权限
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        takePhoto();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Only one message appears even when both permissions are denied, and the
                        // camera message wins.
                        if(permissions.contains(Manifest.permission.CAMERA)){
                            ToastUtils.show("没有相机权限，请打开后重试");
                        }else if(permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
                            ToastUtils.show("没有存储权限，请打开后重试");
                        }
                        //未授权时按取消处理，回复网页的文件选择
                        onActivityResult(REQUEST_CODE, RESULT_CANCELED, null);
                    }
                });
    }

    /**
     * Permission flow for submitPhoto. On grant, a dialog offers camera or album, and each choice
     * dismisses the dialog after starting PictureSelector.
     */
    private void isPermission() {
        XXPermissions.with(context)
                // 申请多个权限
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        CameraDialog cameraDialog = new CameraDialog(context);
                        cameraDialog.setOnSelClickListener(new CameraDialog.OnSelClickListener() {
                            @Override
                            public void onTakeClick() {
                                openCamera();
                                cameraDialog.dismiss();
                            }

                            @Override
                            public void onSelectClick() {
                                openAlbum();
                                cameraDialog.dismiss();
                            }
                        });
                        cameraDialog.show();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A denial here only shows a message. mFunction is never called, so the
                        // page gets no reply.
                        if(permissions.contains(Manifest.permission.CAMERA)){
                            ToastUtils.show("没有相机权限，请打开后重试");
                        }else if(permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
                            ToastUtils.show("没有存储权限，请打开后重试");
                        }
                    }
                });
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        //单独拍照
        PictureSelector.create(context)
                .openCamera(PictureMimeType.ofImage()) // 单独拍照，也可录像或也可音频 看你传入的类型是图片或者视频
                .isEnableCrop(isEnableCrop) // 是否裁剪 true or false
                .isCompress(true) // 是否压缩 true or false
                .isPreviewImage(false) // 是否可预览图片 true or false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(REQUEST_CAMERA_CODE); //结果回调onActivityResult code
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        //单选
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1) // 最大图片选择数量 int
                .minSelectNum(1) // 最小选择数量 int
                .imageSpanCount(4) // 每行显示个数 int
                .isCamera(false) // 是否显示拍照按钮 ture or false
                .isEnableCrop(isEnableCrop) // 是否裁剪 true or false
                .cropImageWideHigh(DisplayUtil.getDisplayWidth(context), DisplayUtil.getDisplayWidth(context))// 裁剪宽高比，设置如果大于图片本身宽高则无效
                .isCompress(true) // 是否压缩 true or false
                .isPreviewImage(false) // 是否可预览图片 true or false
                .withAspectRatio(1, 1)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE) // 单选
                .forResult(REQUEST_ALBUM_CODE);//结果回调onActivityResult code
    }

    @Override
    public Object newP() {
        // Returns no presenter, so this activity runs without one.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Entry point from BaseActivity after the layout from getLayoutId is set, which is why
        // pageInit can look up views at once.
        pageInit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_webview_with_bar_bridge;
    }

    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        contentWebview = (BridgeWebView) findViewById(R.id.content_webview);
        webviewProgressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
        imgLoading = (ImageView) findViewById(R.id.img_loading);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never finishes this activity directly. The
        // page's backPressed handler decides, for example by calling the backHome or
        // backToSelectMerchantType handlers. The reply is only logged.
        contentWebview.callHandler("backPressed", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                showLog("backPressed");
            }
        });
    }

    /**
     * 上传证件照片的接口
     */
    private void uploadImage(String photoPath) {
        final List<File> fileList = new ArrayList<>();
        if (isCamera) {
            Uri uri = Uri.parse(photoPath);
            fileList.add(new File(uri.getPath()));
        } else {
            fileList.add(new File(photoPath));
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        // A new Retrofit client with a Gson converter is built for each upload.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.merchant.example/")
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Map<String, RequestBody> params = new HashMap<>();
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), fileList.get(0)); // 设置上传的文件类型
        params.put("file\";filename=\"" + fileList.get(0).getName(), requestFile); // 重新定义文件名
        // The header values match getUserData: token, version, app type "5", device brand, model,
        // id, OS version and channel. The UploadBean's fileSource is added to them.
        Call<FormFileOneBean> call = apiService.uploadPicOne(
                Utils.getToken(),
                Utils.GetVersionName(AppApplication.getInstance()),
                "5",
                SystemUtil.getDeviceBrand(),
                SystemUtil.getSystemModel(),
                SpUtils.getDeviceId(AppApplication.getInstance()),
                SystemUtil.getSystemVersion(),
                Utils.getChannelName(AppApplication.getInstance()),
                uploadBean.getFileSource(),
                params);
        call.enqueue(new Callback<FormFileOneBean>() {
            @Override
            public void onResponse(Call<FormFileOneBean> call, Response<FormFileOneBean> response) {
                FormFileOneBean formFileOneBean = response.body();
                // The page is called back only when the body exists, the server reports success
                // and content is present. Every other case shows a message instead.
                if (formFileOneBean != null) {
                    if (formFileOneBean.isIsSuccess()) {
                        if (formFileOneBean.getContent() != null) {
                            uploadBean.setPath(formFileOneBean.getContent().getPath());
                            mFunction.onCallBack(new Gson().toJson(uploadBean));
                        } else {
                            showTs("图片上传失败");
                        }
                    } else {
                        showTs(formFileOneBean.getMsg());
                    }
                } else {
                    showTs("图片上传失败");
                }
            }

            @Override
            public void onFailure(Call<FormFileOneBean> call, Throwable t) {
                showLog(t.getMessage());
                showTs("图片上传失败");
            }
        });
    }

    public String getUserData() {
        // LinkedHashMap keeps insertion order, so the JSON keys appear in the order they are put
        // here.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(prefix + "Token", Utils.getToken());
        map.put(prefix + "Version", Utils.GetVersionName(AppApplication.getInstance()));
        map.put(prefix + "AppType", "5");
        map.put(prefix + "DeviceType", SystemUtil.getDeviceBrand());
        map.put(prefix + "DeviceModel", SystemUtil.getSystemModel());
        map.put(prefix + "DeviceId", SpUtils.getDeviceId(AppApplication.getInstance()));
        map.put(prefix + "OsVersion", SystemUtil.getSystemVersion());
        map.put(prefix + "Channel", Utils.getChannelName(AppApplication.getInstance()));
        map.put("firstCategory", Utils.getFirstCategory());
        //以下是用来接收用户修改过来的采集模板信息
        map.put("editType", editType);
        map.put("goodId", goodId);
        map.put("goodCode", goodCode);
        map.put("approveStatus", approveStatus);
        map.put("clueBackType", clueBackType + "");
        //环信账号
        map.put("easeIMId", Utils.getEaseIMId());

        JSONObject obj = new JSONObject(map);
        return obj.toString();
    }

    /**
     * description：  文件选择相关
     */
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Callback for the array-based chooser. It is filled by onShowFileChooser and cleared by
     * chooseAbove after delivery.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request codes for PictureSelector results, and they let onActivityResult tell camera from
     * album. REQUEST_CODE below marks results of the page file chooser.
     */
    private static final int REQUEST_CAMERA_CODE = 2002;
    private static final int REQUEST_ALBUM_CODE = 2003;
    private int REQUEST_CODE = 1234;

    private void takePhoto() {
        // The photo is saved in the public Pictures directory and named from the current time to
        // the second as IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second get the same
        // name.
        String fileDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";// 给新照的照片文件命名

        imageUri = Uri.fromFile(new File(fileDir + fileName));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // The gallery pick is the chooser's main Intent and the camera capture is added as an
        // extra choice. Either result returns under REQUEST_CODE.
        Intent intentPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent intentChooser = new Intent(Intent.ACTION_CHOOSER);
        intentChooser.putExtra(Intent.EXTRA_INTENT, intentPhoto); // 调用外部存储相册(不进行裁剪)
        intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        startActivityForResult(intentChooser, REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Four cases. OK with REQUEST_CODE goes to the page file chooser. OK with any other code
        // is a PictureSelector result. Not OK with REQUEST_CODE sends null to the page. Other
        // codes that are not OK are ignored.
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE == requestCode) {
                // The single-Uri callback is checked first. When neither callback is pending, only
                // a message is shown.
                if (null != mUploadCallbackBelow) {
                    chooseBelow(resultCode, data);
                } else if (null != mUploadCallbackAboveL) {
                    chooseAbove(resultCode, data);
                } else {
                    Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                // No Intent means no PictureSelector result to read.
                if (data == null) {
                    return;
                }

                // Every code other than the album code counts as a camera result for uploadImage.
                if (requestCode == REQUEST_ALBUM_CODE) {
                    isCamera = false;
                } else {
                    isCamera = true;
                }

                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Compression is on in both PictureSelector paths, so the compressed file is the
                // one uploaded, and only the first selection is used.
                uploadImage(selectList.get(0).getCompressPath());
            }
        } else if (requestCode == REQUEST_CODE) {
            // Both pending callbacks receive null, so the page's file input finishes as cancelled.
            if (mUploadCallbackBelow != null) {
                mUploadCallbackBelow.onReceiveValue(null);
            }

            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        }
    }

    /**
     * Because EXTRA_OUTPUT is given, a camera capture usually returns no data Uri, and imageUri is
     * sent instead. A gallery pick returns its own Uri in the Intent.
     */
    private void chooseBelow(int resultCode, Intent data) {
        Log.e("FileChooser", "返回调用方法--chooseBelow");
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Log.e("FileChooser", "系统返回URI：" + uri.toString());
                    mUploadCallbackBelow.onReceiveValue(uri);
                } else {
                    mUploadCallbackBelow.onReceiveValue(imageUri);
                }
            } else {
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        // Cleared after delivery, because each ValueCallback may be answered only once.
        mUploadCallbackBelow = null;
    }

    /**
     * Same logic as chooseBelow, but the single Uri is wrapped in a one-element array, as the
     * array-based callback needs.
     */
    private void chooseAbove(int resultCode, Intent data) {
        Log.e("FileChooser", "返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (null != data) {
                Uri uri = data.getData();
                if (uri != null) {
                    Uri[] uris = new Uri[]{uri};
                    for (int i = 0; i < uris.length; i++) {
                        Log.e("FileChooser", "系统返回URI：" + uris[i].toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(uris);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                }
            } else {
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Cleared so a later result cannot deliver to this callback again.
        mUploadCallbackAboveL = null;
    }

    private void updatePhotos() {
        // 该广播即使多发（即选取照片成功时也发送）也没有关系，只是唤醒系统刷新媒体文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Sends imageUri even after a gallery pick, so it may name a file that the camera never
        // wrote.
        intent.setData(imageUri); // data是Uri对象，即要保存的媒体文件
        sendBroadcast(intent);
    }
}
