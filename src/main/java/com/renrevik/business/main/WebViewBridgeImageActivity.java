/*
 * Hosts an H5 page in a JS-bridge WebView and gives it native handlers for sharing, saving a
 * base64 image, reading business parameters and leaving, plus a camera-or-gallery picker for HTML
 * file inputs. initData calls pageInit, which binds views, reads intent extras, then wipes cookies
 * and web storage, configures the WebView and loads the URL. The shareAndSave handler starts an
 * avatar download through ImageUtils into handler, which stores shareImage and sets canShare;
 * shareText only shares once that flag is true. File-chooser callbacks are kept in
 * mUploadCallbackBelow or mUploadCallbackAboveL and answered in onActivityResult after the
 * permission and chooser steps.
 */
package com.renrevik.business.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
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
import android.widget.Toast;

import cn.droidlover.xdroidmvp.AppActivityManager;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.bean.ShareInfoBean;
import com.renrevik.business.main.base.utils.ImageUtils;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.base.view.AndroidBug5497Workaround;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opened through ARouter at this path; its behaviour is driven by the intent extras read in
 * receiveInit.
 */
@Route(path = "/app/qddBusiness/h5/image")
public class WebViewBridgeImageActivity extends BaseActivity {

    private BridgeWebView contentWebview;
    private View viewBar;
    private ProgressBar webviewProgressbar;
    /**
     * Used both as the message code passed to ImageUtils.getBitmap and as the case matched in
     * handleMessage, so the two must stay equal.
     */
    public final int GOODS_IMAGE_CODE = 1004;
    private ShareDialog shareDialog;
    private ImageView imgLoading;
    private Bitmap bitmap = null;
    /**
     * Requested before the picker opens; on denial the toast checks CAMERA first, then
     * MANAGE_EXTERNAL_STORAGE.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE};
    /**
     * Requested before a base64 image is written to the media store.
     */
    private static String[] savePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String mUrl;
    //文件选择回调
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Only one of these two callbacks is expected to be pending; onActivityResult checks the
     * single-URI one first.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    //请求码
    private int REQUEST_CODE = 1234;
    /**
     * Set in takePhoto as the camera's output target, and used as the result whenever the chooser
     * returns no data URI.
     */
    private Uri imageUri;
    private String fileName;
    /**
     * Holds the callback from the latest shareAndSave call, so share completion and the save click
     * always reply to the most recent JS request.
     */
    private CallBackFunction mFunction;
    //返回时是否直接关闭当前页面
    private boolean isFinish = false;

    //是否显示返回按钮
    boolean isShowBackBtn;

    //是否显示分享按钮
    boolean isShowShareBtn;

    //分享标题
    String mShareTitle;
    //分享内容
    String mShareContent;
    //分享地址
    String mShareTargetUrl;
    //分享图片
    String mShareImageUrl;
    //是否调用接口计数
    boolean isCount;
    //活动ID
    String mActivityId;
    //是否显示进度条
    boolean isShowProgressbar;
    private Bitmap shareImage;
    private String avatar;
    private ShareInfoBean shareInfoBeanData;
    /**
     * True when a bitmap download was just started, making the bridge handler wait 500 ms before
     * showing the dialog.
     */
    private boolean isSleep = false;
    /**
     * Holds "type" 1 or 2, set by the dialog click before shareText runs and sent back to JS when
     * sharing completes.
     */
    private Map<String, Object> backParams = new LinkedHashMap<>();

    /**
     * Stays false until the avatar bitmap arrives, and is reset when the avatar URL changes, so
     * shareText skips sharing until an image is ready.
     */
    private boolean canShare = false;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity; messages with any other what value are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {//此方法在ui线程运行  
            switch (msg.what) {
                case GOODS_IMAGE_CODE:
                    shareImage = (Bitmap) msg.obj;
                    canShare = true;
                    break;
            }
        }

    };

    /**
     * Order matters: cusInit reads mUrl and isShowProgressbar, which receiveInit sets, and both
     * need the views bound by initView.
     */
    private void pageInit() {
        initView();
        receiveInit();
        cusInit();
    }

    private void receiveInit() {
        Intent intent = getIntent();
        // Defaults when an extra is absent: back button shown, share button hidden, no counting,
        // progress bar shown, isFinish false.
        isShowBackBtn = intent.getBooleanExtra("isShowBackBtn", true);
        isShowShareBtn = intent.getBooleanExtra("isShowShareBtn", false);
        mShareTitle = intent.getStringExtra("shareTitle");
        mShareContent = intent.getStringExtra("shareContent");
        mShareTargetUrl = intent.getStringExtra("shareTargetUrl");
        mShareImageUrl = intent.getStringExtra("shareImageUrl");
        isCount = intent.getBooleanExtra("isCount", false);
        mActivityId = intent.getStringExtra("activityId");
        isShowProgressbar = intent.getBooleanExtra("isShowProgressbar", true);
        isFinish = intent.getBooleanExtra("isFinish", false);
        mUrl = intent.getStringExtra("url");
    }

    /**
     * If isFinish is set the page just closes. Otherwise, when MainActivity is still in the
     * managed stack, finishing reveals it; if not, the main route is opened and every other
     * activity except MainActivity.instance is finished. When instance is null, the stack check
     * runs against a newly constructed MainActivity object.
     */
    private void goBack() {
        //直接关闭当前页面
        if (isFinish) {
            finish();
        } else {
            if ((MainActivity.instance != null ? AppActivityManager.getAppManager().haveActivity(MainActivity.instance) : AppActivityManager.getAppManager().haveActivity(new MainActivity()))) {
                finish();
            } else {
                ARouter.getInstance().build("/app/qddBusiness/main").navigation();
                AppActivityManager.getAppManager().finishAllExceptActivity(MainActivity.instance);
            }

        }
    }

    /**
     * Clears session and persistent cookies plus all web storage each time, so the page starts
     * without data left by an earlier visit.
     */
    private void cusInit() {
        CookieSyncManager.createInstance(context.getApplicationContext());  //Create a single Cookie instance
        CookieManager cookieManager = CookieManager.getInstance();
        // Both branches remove the same cookies; only the way they are persisted differs, with
        // flush on Lollipop and later and CookieSyncManager.sync before it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        WebStorage.getInstance().deleteAllData();
        //调试版开启webview调试模式
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //设置状态栏字体颜色
        ImmersionBar.with(this).statusBarView(viewBar)
                .statusBarDarkFont(true)
                .barColor(R.color.white).init();

        AndroidBug5497Workaround.assistActivity(this);
        WebViewInitUtil.init(contentWebview);
        // Messages from the page that name no registered handler go to DefaultHandler.
        contentWebview.setDefaultHandler(new DefaultHandler());
        // The loading animation and page load happen only for a non-empty URL, and the Glide load
        // is skipped when Utils.isDestroy reports the context as destroyed.
        if (!TextUtils.isEmpty(mUrl)) {
            if (contentWebview != null) {
                if (!Utils.isDestroy(context)) {
                    Glide.with(context).load(R.mipmap.loading).into(imgLoading);
                }
                contentWebview.loadUrl(mUrl);
            }
        }
        // Parses the page's JSON into ShareInfoBean and fetches the avatar bitmap as needed. For
        // example, the first call with no stored avatar fetches if none is loaded yet; a later
        // call with the same URL fetches only if canShare is still false; a different non-empty
        // URL replaces avatar, clears canShare and fetches again. Empty data does nothing and
        // sends no reply.
        contentWebview.registerHandler("shareAndSave", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：");
                mFunction = function;
                if (!TextUtils.isEmpty(data)) {
                    shareInfoBeanData = new Gson().fromJson(data, ShareInfoBean.class);
                    if (!TextUtils.isEmpty(avatar)) {
                        if (avatar.equals(shareInfoBeanData.getAvatar())) {
                            //路径相同，仅在尚未获取到图片时获取
                            isSleep = false;
                            if (!canShare && !TextUtils.isEmpty(shareInfoBeanData.getAvatar())) {
                                isSleep = true;
                                // The download is asynchronous; setting isSleep makes the handler
                                // pause before the dialog so the bitmap has a chance to arrive.
                                ImageUtils.getBitmap(handler, shareInfoBeanData.getAvatar(), GOODS_IMAGE_CODE);
                            }
                        } else {
                            //路径不同，重新获取
                            if (!TextUtils.isEmpty(shareInfoBeanData.getAvatar())) {
                                avatar = shareInfoBeanData.getAvatar();
                                isSleep = true;
                                // Cleared so the previous avatar's image cannot be shared while
                                // the new one is loading.
                                canShare = false;
                                ImageUtils.getBitmap(handler, shareInfoBeanData.getAvatar(), GOODS_IMAGE_CODE);
                            }
                        }
                    } else {
                        //第一次调用时，重新获取一次
                        isSleep = false;
                        if (!canShare && !TextUtils.isEmpty(shareInfoBeanData.getAvatar())) {
                            avatar = shareInfoBeanData.getAvatar();
                            isSleep = true;
                            ImageUtils.getBitmap(handler, shareInfoBeanData.getAvatar(), GOODS_IMAGE_CODE);
                        }
                    }
                    // The dialog and its listener are created once; the listener reads the
                    // shareInfoBeanData field, so later calls use the newest bean.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(context);
                        shareDialog.setOnSelClickListener(new ShareDialog.OnSelClickListener() {
                            @Override
                            public void onWechatClick() {
                                //调用分享到微信的方法
                                backParams.put("type", 1);
                                shareText(shareInfoBeanData, 3, Wechat.Name);
                            }

                            @Override
                            public void onMomentsClick() {
                                //调用分享到朋友圈的方法
                                backParams.put("type", 2);
                                shareText(shareInfoBeanData, 3, WechatMoments.Name);
                            }

                            @Override
                            public void onSaveImageClick() {
                                //点击保存图片
                                Map<String, Object> paramMap = new LinkedHashMap<>();
                                // Type 3 is reported to JS at once, before the permission result
                                // or the save outcome is known.
                                paramMap.put("type", 3);
                                mFunction.onCallBack(new JSONObject(paramMap).toString());
                                // getImgUrl is passed to saveImage, which treats it as base64
                                // image data, optionally prefixed with a data-URL header.
                                isSavePermission(shareInfoBeanData.getImgUrl());
                            }

                            @Override
                            public void onCloseClick() {
                                if (shareDialog.isShowing()) {
                                    shareDialog.dismiss();
                                }
                            }
                        });
                    }
                    // If the 500 ms pause ends before the bitmap arrives, canShare stays false and
                    // the share buttons do nothing until a later call.
                    if (shareDialog != null && !shareDialog.isShowing()) {
                        if (isSleep) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        shareDialog.show();
                    }
                }
            }
        });
        // Sets isFinish so back closes this page directly, records register source 2, and finishes
        // every other activity in the managed stack.
        contentWebview.registerHandler("enterHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                isFinish = true;
                Utils.setRegisterSource(2);
                AppActivityManager.getAppManager().finishAllExceptActivity(WebViewBridgeImageActivity.this);
            }
        });
        // Replies with the JSON built by getBusinessParams.
        contentWebview.registerHandler("getBusinessParams", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(getBusinessParams());
            }
        });
        // Closes the page directly, bypassing the MainActivity check in goBack.
        contentWebview.registerHandler("outBusiness", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //退出H5页面
                WebViewBridgeImageActivity.this.finish();
            }
        });
        contentWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // With the bar enabled, progress 45 shows the bar at 45, while 0 or 100 hides it.
                // With the bar disabled, the bar stays hidden and the loading image is hidden only
                // at 100.
                if (isShowProgressbar) {
                    if (i > 0) {
                        webviewProgressbar.setVisibility(View.VISIBLE);
                        webviewProgressbar.setProgress(i);
                        if (i >= 100) {
                            webviewProgressbar.setVisibility(View.GONE);
                        }
                    } else {
                        webviewProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    webviewProgressbar.setVisibility(View.GONE);
                    if (i == 100) {
                        imgLoading.setVisibility(View.GONE);
                    }
                }
            }

            // The older file-chooser overloads all end here; the single-URI callback is stored and
            // the permission request then leads to the picker.
            private void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.e("WangJ", "运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsg;
                isPermission();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.e("WangJ", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                openFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.e("WangJ", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                Log.e("WangJ", "运行方法 onShowFileChooser");
                mUploadCallbackAboveL = uploadMsg;
                isPermission();
                return true;
            }
        });
    }

    /**
     * Waits 200 ms, then shares only if canShare is true; both callers pass type 3 with either
     * Wechat.Name or WechatMoments.Name as the platform.
     */
    private void shareText(ShareInfoBean shareInfoBeanData, int type, String platFormName) {
        long startTime = System.currentTimeMillis();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        if (endTime - startTime > 30 * 1000) {
        } else {
            if (canShare) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle(shareInfoBeanData.getTitle());
                shareParams.setText(shareInfoBeanData.getInfo());
                shareParams.setShareType(type);
                shareParams.setUrl(shareInfoBeanData.getPath());
                shareParams.setImageData(shareImage);
                // On success, JS receives backParams, for example {"type":1} after the Wechat
                // option.
                JShareInterface.share(platFormName, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                        //分享成功
                        mFunction.onCallBack(new JSONObject(backParams).toString());
                    }

                    @Override
                    public void onError(Platform platform, int i, int errCode, Throwable throwable) {
                        //分享失败
                        if (errCode == 40009) {
                            showTs("您未安装微信客户端\n无法分享");
                        } else if (errCode == 50004) {
                            showTs("授权失败");
                        } else if (errCode == 50002) {
                            showTs("分享失败");
                        } else if (errCode == 50003) {
                            showTs("获取用户信息失败");
                        } else {
                            showLog(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        showTs("分享已取消");
                    }
                });
            }
        }

    }

    //--------------------------html5中需要分享功能保存图片的手机权限-------------------------

    private void isSavePermission(String icon) {
        // saveImage runs on any onGranted call, whether or not every permission was granted;
        // denial only shows a toast.
        XXPermissions.with(context)
                .permission(savePermissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        saveImage(icon);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.show("保存图片时需要授权获取相册权限");
                    }
                });
    }

    private void saveImage(String icon) {
        // The name is a fixed prefix plus the current epoch milliseconds, which keeps successive
        // saves apart.
        String fname = "qddBusiness" + System.currentTimeMillis() + ".jpg";
        bitmap = null;
        try {
            // 对base64字符串进行解码
            String encodeString = icon.replaceFirst("^data:image/\\w+;base64,", "");
            byte[] bytes = Base64.decode(encodeString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            showTs("未获取到图片");
            return;
        }
        // Writing to the media store runs off the UI thread, and the result toasts are posted back
        // with runOnUiThread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null return is turned into an exception so that it takes the same failure
                    // path and toast as a thrown error.
                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                            fname, "企多多商家版图册") == null) throw new IllegalStateException("insertImage failed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTs("保存成功");
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTs("保存失败");
                        }
                    });
                    Log.e(tag, "图片保存异常：" + e);
                }
            }
        });
        thread.start();
    }

    //----------------------相机上传头像和图片------------------------

    private void isPermission() {
        XXPermissions.with(context)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        takePhoto();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Only one toast is shown, and a missing camera permission takes priority
                        // over storage.
                        if (permissions.contains(Manifest.permission.CAMERA)) {
                            ToastUtils.show("没有相机权限，请打开后重试");
                        } else if (permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                            ToastUtils.show("没有存储权限，请打开后重试");
                        }
                        //未授权时按取消处理，回复网页的文件选择
                        onActivityResult(REQUEST_CODE, RESULT_CANCELED, null);
                    }
                });
    }

    //调取相机拍照
    @SuppressLint("SdCardPath")
    private void takePhoto() {
        // 自定义存储路径
        String imageDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        //用时间设置Uri防止Uri重复
        fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss",
                Calendar.getInstance(Locale.CHINA)) + ".jpg";
        // The name has one-second precision, as in IMG_yyyyMMdd_HHmmss.jpg, so two photos within
        // the same second would get the same path.
        File file = new File(imageDir + fileName);
        // Passed as EXTRA_OUTPUT, so the camera writes to this file and returns no data URI, while
        // a gallery pick returns its own URI.
        imageUri = Uri.fromFile(file);
        //使用隐式意图启动相机
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        //使用隐式意图启动图库
        Intent intentImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //通过系统选择对话框选择方式
        Intent intentChoose = new Intent(Intent.ACTION_CHOOSER);
        // The gallery pick is the chooser's main intent, and the camera is added as an extra
        // initial option.
        intentChoose.putExtra(Intent.EXTRA_INTENT, intentImage);
        //添加额外的意图
        intentChoose.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCamera});
        // The outcome comes back to onActivityResult under REQUEST_CODE, which is also the code
        // the permission-denied path uses.
        startActivityForResult(intentChoose, REQUEST_CODE);
    }

    /**
     * A success returns the gallery URI if one came back, or otherwise imageUri from the camera;
     * any other result code returns null. The field is then cleared so a stale callback is never
     * answered twice.
     */
    private void chooseBelow(int resultCode, Intent data) {
        Log.e("WangJ", "返回调用方法--chooseBelow");
        if (RESULT_OK == resultCode) {
            // The scan broadcast uses imageUri even when the image came from the gallery.
            updatePhotos();
            if (data != null) {
                //系统返回URI
                Uri result = data.getData();
                if (result != null) {
                    Log.e("WangJ", "系统返回URI：" + result.toString());
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(imageUri);
                }
            } else {
                //自定义返回的URI
                Log.e("WangJ", "自定义结果：" + imageUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * Same as chooseBelow, but the callback takes an array, so every result is wrapped as a
     * one-element Uri array.
     */
    private void chooseAbove(int resultCode, Intent data) {
        Log.e("WangJ", "返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {
            //更新系统相册
            updatePhotos();
            if (data != null) {
                //获取选择的照片
                Uri result = data.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    for (int i = 0; i < results.length; i++) Log.e("WangJ", "系统返回URI：" + results[i].toString());
                    mUploadCallbackAboveL.onReceiveValue(results);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                }

            } else {
                //自定义返回的URI
                Log.e("WangJ", "自定义结果：" + imageUri.toString());
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    //更新相册
    private void updatePhotos() {
        //通知相册更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }

    //回调监听
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The single-URI callback is checked first; if neither callback is pending, only an error
        // toast is shown.
        if (requestCode == REQUEST_CODE) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(WebViewBridgeImageActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //--------------------------------------------------------------------------------

    public String getBusinessParams() {
        // LinkedHashMap keeps insertion order, so the JSON always lists id, phone, ver, token,
        // then appType, which is fixed at "5".
        Map<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("id", Utils.getUserId());
        paramMap.put("phone", Utils.getUserPhone());
        paramMap.put("ver", Utils.GetVersionName(context));
        paramMap.put("token", Utils.getToken());
        paramMap.put("appType", "5");
        return new JSONObject(paramMap).toString();
    }

    @Override
    public void initData(Bundle bundle) {
        pageInit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_webview_bridge;
    }

    @Override
    public Object newP() {
        // No presenter is created for this activity.
        return null;
    }

    private void initView() {
        viewBar = findViewById(R.id.view_bar);
        contentWebview = (BridgeWebView) findViewById(R.id.content_webview);
        webviewProgressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
        imgLoading = (ImageView) findViewById(R.id.img_loading);

    }

    @Override
    public void onBackPressed() {
        // History navigation switches the WebView to cache-first loading, and that mode stays set
        // for the rest of this WebView's use; with no history left, control goes to goBack.
        if (contentWebview.canGoBack()) {
            contentWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            contentWebview.goBack();
        } else {
            goBack();
        }
    }

}
