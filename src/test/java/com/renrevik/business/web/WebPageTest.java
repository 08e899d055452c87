/*
 * Robolectric tests for the app's web screens. `WebViewActivity` is a plain page;
 * `WebViewBridgeActivity` and `WebViewBridgeImageActivity` talk to the page through JsBridge. The
 * page's side is played with `BridgeWebView.dispatchFromPage(handler, data, callback)`, whose
 * callback stores the reply in `answer[0]`. Messages sent to the page are read back with
 * `getMessagesToPage()`. The `DebugSwitch` shadow records whether the pages switch WebView
 * debugging, and `NoImageGallery` takes the place of the media provider so that saving an image
 * fails. The helpers wait for toasts, build a real PNG and set up a logged-in session.
 */
package com.renrevik.business.web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.renrevik.business.AppTest;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.R;
import com.renrevik.business.main.WebViewActivity;
import com.renrevik.business.main.WebViewBridgeActivity;
import com.renrevik.business.main.WebViewBridgeImageActivity;
import com.renrevik.business.main.base.bean.RefreshBean;
import com.renrevik.business.main.base.bus.RxBus;
import com.renrevik.business.main.base.dialog.CameraDialog;
import com.renrevik.business.main.base.utils.Utils;
import com.renrevik.business.main.msg.ChatActivity;
import com.renrevik.business.main.sign.ui.LoginActivity;
import com.renrevik.business.main.ShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the H5 pages, with the page's side of the bridge played through the JsBridge stand-in. */
@Config(shadows = WebPageTest.DebugSwitch.class)
public class WebPageTest extends AppTest {

    /**
     * A one-element array, so that lambdas can assign the page's reply to it. JUnit creates a
     * fresh instance for each test, so replies do not carry over between tests.
     */
    private final String[] answer = new String[1];

    @Test
    public void plainPageLoadsWithUaSuffixShowsTitleAndProgressAndWalksBack() {
        WebViewActivity a = launch(WebViewActivity.class, new Intent().putExtra("url", "https://web.merchant.example/agreement"));
        WebView web = a.findViewById(R.id.content_webview);
        assertEquals("https://web.merchant.example/agreement", shadowOf(web).getLastLoadedUrl());
        // `enabled` stays null if the setter was never called, so `FALSE` proves the page
        // explicitly turned debugging off.
        assertEquals(Boolean.FALSE, DebugSwitch.enabled);
        // The suffix includes its leading space, so the app's mark is appended to the default user
        // agent as a separate token.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" qddbusiness"));
        // The chrome client's callbacks are driven directly: the reported title must reach the
        // title bar, and the progress must reach the progress bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户协议");
        assertEquals("用户协议", ((TextView) a.findViewById(R.id.tv_title_name)).getText().toString());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 45);
        assertEquals(45, ((ProgressBar) a.findViewById(R.id.webview_progressbar)).getProgress());
        // Back first walks the page history: while the WebView can go back, back calls `goBack`
        // once and keeps the screen. Only when it cannot go back does the activity finish.
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgePageAnswersUserDataAndUploadsAPhoto() throws Exception {
        loggedIn();
        WebViewBridgeActivity a = launch(WebViewBridgeActivity.class, new Intent()
                .putExtra("url", "https://h5.example/settle").putExtra("editType", "2").putExtra("goodId", "7"));
        BridgeWebView web = a.findViewById(R.id.content_webview);
        assertEquals("https://h5.example/settle", shadowOf(web).getLastLoadedUrl());
        assertEquals(Boolean.FALSE, DebugSwitch.enabled);
        // The reply is read right after this call, so `getUserData` must answer before
        // `dispatchFromPage` returns.
        web.dispatchFromPage("getUserData", "", d -> answer[0] = d);
        JSONObject user = new JSONObject(answer[0]);
        assertEquals(Utils.getToken(), user.getString("Qdd-Merchant-Token"));
        // `"5"` is the app type that this app reports for the page, in the user-data reply.
        assertEquals("5", user.getString("Qdd-Merchant-AppType"));
        assertEquals("2", user.getString("editType"));
        assertEquals("7", user.getString("goodId"));

        // The camera and storage permissions are granted before `submitPhoto`; the test then
        // expects the camera dialog and a camera intent started for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The earlier reply is cleared so that the poll below waits for the upload's reply, not
        // the user data.
        answer[0] = null;
        web.dispatchFromPage("submitPhoto", "{\"type\":\"license\",\"fileSource\":\"merchant\"}", d -> answer[0] = d);
        assertTrue(dialog() instanceof CameraDialog);
        click(dialog().getWindow().getDecorView(), R.id.tv_take_picture);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera result is faked: a `LocalMedia` whose compress path points at a temporary PNG
        // goes back through `PictureSelector.putIntentResult`, and the upload reads that file.
        byte[] photo = png();
        File f = File.createTempFile("photo", ".png");
        f.deleteOnExit();
        Files.write(f.toPath(), photo);
        LocalMedia media = new LocalMedia();
        media.setCompressPath(f.getPath());
        List<LocalMedia> list = new ArrayList<>();
        list.add(media);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        // The upload finishes later; this polls up to 40 rounds until the page has its reply. The
        // `path` in the reply must hold exactly the bytes that were written.
        for (int i = 0; i < 40 && answer[0] == null; i++) idle(100);
        String path = new JSONObject(answer[0]).getString("path");
        assertArrayEquals(photo, server.uploaded(path));
    }

    @Test
    public void bridgePageCallsOpenChatRefreshLogOutAndBackAsksThePage() throws Exception {
        loggedIn();
        WebViewBridgeActivity a = launch(WebViewBridgeActivity.class, new Intent().putExtra("url", "https://h5.example/goods"));
        BridgeWebView web = a.findViewById(R.id.content_webview);
        // The id `" M0009 "` becomes conversation `"m0009"`: the page's id is trimmed and
        // lower-cased before the chat opens.
        web.dispatchFromPage("chat", "{\"toHXId\":\" M0009 \",\"toNickName\":\"客服\"}", null);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("m0009", chat.getStringExtra("conversationId"));
        List<Object> got = new ArrayList<>();
        // The subscription is made before the dispatch, so the single `RefreshBean` posted by
        // `refreshGoodsList` is caught.
        RxBus.getDefault().toObservable(RefreshBean.class).subscribe(got::add);
        web.dispatchFromPage("refreshGoodsList", "", null);
        assertEquals(1, got.size());
        // On a bridge page, back does not finish the screen; it sends `backPressed` to the page,
        // which decides what happens.
        a.onBackPressed();
        assertEquals("backPressed", web.getMessagesToPage().get(web.getMessagesToPage().size() - 1).handlerName);
        assertFalse(a.isFinishing());
        // `loginOut` clears the login and opens `LoginActivity`.
        web.dispatchFromPage("loginOut", "", null);
        assertFalse(Utils.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void imagePageSharesWithoutWechatAndSavesTheImage() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // an image that is not one decodes to null, as on a device
        loggedIn();
        // `isFinish` is true, and the test expects back to finish the screen at the end.
        WebViewBridgeImageActivity a = launch(WebViewBridgeImageActivity.class, new Intent()
                .putExtra("url", "https://h5.example/?ver=1.0.0").putExtra("isFinish", true));
        BridgeWebView web = a.findViewById(R.id.content_webview);
        assertEquals(Boolean.FALSE, DebugSwitch.enabled);
        // `getBusinessParams` answers with phone, token and app type `"5"`.
        web.dispatchFromPage("getBusinessParams", "", d -> answer[0] = d);
        JSONObject p = new JSONObject(answer[0]);
        assertEquals("13800000001", p.getString("phone"));
        assertEquals(Utils.getToken(), p.getString("token"));
        assertEquals("5", p.getString("appType"));

        Map<String, String> share = new HashMap<>();
        share.put("avatar", "https://res.merchant.example/avatar/u10001.png");
        share.put("title", "我的店");
        share.put("info", "欢迎光临");
        share.put("path", "https://h5.example/store/M0001");
        // The image is given as a data URI of base-64 PNG bytes, so no download is needed.
        share.put("imgUrl", "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP));
        web.dispatchFromPage("shareAndSave", new Gson().toJson(share), d -> answer[0] = d);
        // The private `canShare` flag turns true once the image is ready; it is read by reflection
        // and polled up to 50 rounds before the share dialog is checked.
        Field canShare = WebViewBridgeImageActivity.class.getDeclaredField("canShare");
        canShare.setAccessible(true);
        for (int i = 0; i < 50 && !canShare.getBoolean(a); i++) idle(100);
        assertTrue(dialog() instanceof ShareDialog);
        click(dialog().getWindow().getDecorView(), R.id.ll_share_wechat);
        // The test environment has no WeChat installed, so sharing ends in the "not installed"
        // toast.
        assertEquals("您未安装微信客户端\n无法分享", ShadowToast.getTextOfLatestToast());

        // With the storage permissions granted, a save click answers the page with type 3. The
        // saving thread then toasts success, and the image is inserted into `MediaStore`'s
        // external images.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.dispatchFromPage("shareAndSave", new Gson().toJson(share), d -> answer[0] = d);
        click(dialog().getWindow().getDecorView(), R.id.ll_save_image);
        assertEquals(3, new JSONObject(answer[0]).getInt("type"));
        toast("保存成功");
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(a.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(saved.size() - 1).getUri());

        // An empty `imgUrl` gives no image, so the save click only shows the "no image" toast.
        share.put("imgUrl", "");
        web.dispatchFromPage("shareAndSave", new Gson().toJson(share), null);
        click(dialog().getWindow().getDecorView(), R.id.ll_save_image);
        assertEquals("未获取到图片", ShadowToast.getTextOfLatestToast());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveImageSaysSoWhenTheGalleryDoesNotStoreIt() throws Exception {
        consented();
        AppApplication.getInstance().init();
        // The provider is registered under the `media` authority, so `MediaStore` inserts go to
        // `NoImageGallery`: the row is created, but the image bytes cannot be written, and the
        // page toasts a failure.
        Robolectric.setupContentProvider(NoImageGallery.class, "media");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewBridgeImageActivity a = launch(WebViewBridgeImageActivity.class, new Intent().putExtra("url", "https://h5.example/"));
        BridgeWebView web = a.findViewById(R.id.content_webview);
        // Here `imgUrl` is bare base-64 without the `data:` prefix, and the save still gets as far
        // as the gallery.
        web.dispatchFromPage("shareAndSave", "{\"imgUrl\":\"" + Base64.encodeToString(png(), Base64.NO_WRAP) + "\"}", null);
        click(dialog().getWindow().getDecorView(), R.id.ll_save_image);
        toast("保存失败");
    }

    @Test
    public void fileInputIsAnsweredWhenDeniedAndWithThePhotoTheCameraSaved() throws Exception {
        loggedIn();
        // Both bridge screens must handle the page's file input the same way.
        for (Class<? extends Activity> page : List.of(WebViewBridgeActivity.class, WebViewBridgeImageActivity.class)) {
            Activity a = launch(page, new Intent().putExtra("url", "https://h5.example/"));
            WebView web = a.findViewById(R.id.content_webview);
            List<Uri[]> got = new ArrayList<>();
            // The file input first asks for permissions. Denying both answers the callback once,
            // with null, so the page is not left waiting.
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, null);
            idle(100);
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            idle(200);
            assertEquals(1, got.size());
            assertNull(got.get(0));

            // Once granted, the chooser is started for a result. Its first initial intent is the
            // camera, whose `EXTRA_OUTPUT` Uri is where the photo is saved.
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, null);
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera returns OK with no data Uri, so the page must receive the `EXTRA_OUTPUT`
            // Uri that was handed to the camera.
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent()); // a camera that answers with no data Uri
            assertArrayEquals(new Uri[]{photo}, got.get(1));
            // The permissions are revoked so the next screen in the loop starts again from the
            // permission request.
            shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
    }

    /** Records whether the pages turn WebView debugging on. */
    @Implements(WebView.class)
    public static class DebugSwitch extends ShadowWebView {
        /**
         * Null until a page calls `setWebContentsDebuggingEnabled`.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    /** A gallery that takes the image's record but not its data (openFile is not supported). */
    public static class NoImageGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        /**
         * Only `insert` gives a row Uri; the base `ContentProvider.openFile` throws
         * `FileNotFoundException`, so the image data cannot be stored.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Waits for the save thread's toast. */
    private static void toast(String text) throws Exception {
        // Polls up to 50 rounds for the expected toast, then asserts it, which fails showing the
        // latest toast's text.
        for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) idle(100);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A real PNG (made by the JVM: Robolectric's legacy graphics only fake Bitmap.compress). */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 4×4 RGB image encoded by `ImageIO`, which gives genuine PNG bytes to decode,
        // upload and compare.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Consent given, the app initialised, and the demo merchant logged in. */
    private static void loggedIn() throws Exception {
        // Order matters: consent comes before `init()`, and login comes after it.
        consented();
        AppApplication.getInstance().init();
        demoLoggedIn();
    }
}
