/*
 * Shows the in-app update dialog and drives the download and install of a new APK. versionHandler
 * stores the server's update info on AppApplication and compares its version code with the
 * installed one. For a newer build it opens a forced or an optional dialog, respecting the saved
 * do-not-show choice. showUpdateDialog reads that stored info, so it must run after setUpdateInfo.
 * Its update button either hands off to updateBtnListener or starts DownLoadUtils.downFile, which
 * reports back through handler: progress (3), a finished file that is then installed (2), or a
 * message to show (0 and 4).
 */
package com.renrevik.business.main.base.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import cn.droidlover.xdroidmvp.AppActivityManager;

import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.AppApplication;
import com.renrevik.business.base.R;
import com.renrevik.business.main.base.bean.CheckBean;
import com.renrevik.business.main.base.utils.DisplayUtil;
import com.renrevik.business.main.base.utils.DownLoadUtils;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.base.view.NumberProgressBar;

import java.io.File;
import java.util.List;

public class UpdateManager {

    private Activity mActivity;
    private Context mContext;
    /**
     * When true, the cancel button reads as quit and, without a custom listener, exits the app.
     * The do-not-show row is also hidden, and the update button disappears once downloading
     * starts.
     */
    private boolean isForce = false;
    private boolean hasNoShowBtn = false;
    /**
     * Toggled by each tap on the do-not-show row; its value decides whether the next tap stores
     * the choice or clears it.
     */
    private boolean hasCheckBtn = false;//是否已经选择不显示更新
    /**
     * Set together with mFile by handler message 2; when it is true, the default update click
     * installs mFile instead of downloading.
     */
    private boolean isDownloaded = false;//是否下载完成
    /**
     * Becomes true when the default update click starts a download. From then on the same,
     * relabelled button only dismisses the dialog.
     */
    private boolean isCanBack = false; // 是否可回键
    private Dialog dlg;
    private CheckBean.ContentBean updateInfoContent;
    private File mFile;
    private NumberProgressBar progressBar;

    /**
     * versionHandler builds (true, false) for a forced update and (false, true) for an optional
     * one.
     */
    public UpdateManager(boolean isForce, boolean hasNoShowBtn) {
        this.isForce = isForce;
        this.hasNoShowBtn = hasNoShowBtn;
    }

    public interface onBtnClickListener {
        void click();
    }

    private UpdateManager.onBtnClickListener cancelBtnListener = null;

    public void setCancelBtnListener(UpdateManager.onBtnClickListener listener) {
        cancelBtnListener = listener;
    }

    private UpdateManager.onBtnClickListener updateBtnListener = null;

    public void setUpdateBtnListener(UpdateManager.onBtnClickListener listener) {
        updateBtnListener = listener;
    }

    /**
     * 更新提示信息
     */
    public void showUpdateDialog(Context context) {
        this.mContext = context;
        // mActivity is null for a non-Activity context; installApk starts the installer from it.
        this.mActivity = context instanceof Activity ? (Activity) context : null;
        updateInfoContent = AppApplication.getInstance().getUpdateInfo();
        dlg = new Dialog(context);
        dlg.setContentView(R.layout.main_pop_update_dialog);
        // Dialog width is 80% of the horizontal resolution, truncated to int: 1080 px gives 864
        // px.
        dlg.getWindow()
                .setLayout(
                        (int) (DisplayUtil.getResolutionX(context) * 0.8),
                        LayoutParams.WRAP_CONTENT);
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dlg.getWindow().setGravity(Gravity.CENTER);
        //点击空白处 dialog不消失
        dlg.setCanceledOnTouchOutside(false);
        //点击手机返回键 dialog不消失
        dlg.setCancelable(false);
        String title = context.getResources().getString(R.string.version_update_tip1);
        ((TextView) dlg.findViewById(R.id.pop_update_dialog_title)).setText(title);
        ((TextView) dlg.findViewById(R.id.pop_update_dialog_content)).setText(updateInfoContent.getUpdateContent());
        progressBar = dlg.findViewById(R.id.progress_bar_download);
        progressBar.setVisibility(View.GONE);
        LinearLayout showNextTimeLayout = dlg.findViewById(R.id.show_next_time_layout);//不再显示布局
        ImageView imgShowNextTime = dlg.findViewById(R.id.img_show_next_time);//不再显示按钮
        // The isForce branch a few lines below sets this row's visibility again, and that setting
        // is the one that takes effect.
        if (hasNoShowBtn) {
            showNextTimeLayout.setVisibility(View.VISIBLE);
        } else {
            showNextTimeLayout.setVisibility(View.GONE);
        }
        showNextTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unticking stores SHOW_UPDATE true again. Ticking stores false plus the offered
                // version code, which versionHandler compares on later checks.
                if (hasCheckBtn) {
                    imgShowNextTime.setSelected(false);
                    SpUtils.setBoolean(Constants.SHOW_UPDATE, true);
                    hasCheckBtn = false;
                } else {
                    imgShowNextTime.setSelected(true);
                    SpUtils.setBoolean(Constants.SHOW_UPDATE, false);
                    SpUtils.setInt(Constants.SHOW_UPDATE_VERSION, updateInfoContent.getVersionCode());
                    hasCheckBtn = true;
                }
            }
        });
        Button btn = dlg.findViewById(R.id.pop_update_dialog_update);
        TextView cancelBtn = dlg.findViewById(R.id.pop_update_dialog_cancel);
        String btnText;
        if (isForce) {
            btnText = context.getResources().getString(R.string.version_quit_text);
            showNextTimeLayout.setVisibility(View.GONE);
        } else {
            btnText = context.getResources().getString(R.string.version_cancel_text);
            showNextTimeLayout.setVisibility(View.VISIBLE);
        }
        cancelBtn.setText(btnText);
        // A custom cancel listener replaces the default handling entirely, so dismissing the
        // dialog or exiting is then up to the caller.
        if (cancelBtnListener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelBtnListener.click();
                }
            });
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    // For a forced update, closing the dialog ends the app through
                    // AppActivityManager.
                    if (isForce) {
                        AppActivityManager.getAppManager().AppExit(context);
                    }
                }
            });
        }
        if (updateBtnListener == null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果是可回退的
                    if (isCanBack) {
                        // A tap after a download has started only closes the dialog; no new
                        // download is started.
                        dismiss();
                    } else {
                        // Switches the dialog into progress mode: content, cancel button and
                        // do-not-show row are hidden and the title shows the downloading text. A
                        // forced update also loses the update button, and back is already
                        // disabled, so the dialog cannot be left.
                        progressBar.setVisibility(View.VISIBLE);
                        TextView titleTxt = dlg.findViewById(R.id.pop_update_dialog_title);
                        titleTxt.setText(context.getString(R.string.update_ing_tip));
                        dlg.findViewById(R.id.pop_update_dialog_content).setVisibility(View.GONE);
                        cancelBtn.setVisibility(View.GONE);
                        showNextTimeLayout.setVisibility(View.GONE);
                        if (isForce) {
                            btn.setVisibility(View.GONE);
                        } else {
                            btn.setVisibility(View.VISIBLE);
                            btn.setText(context.getString(R.string.back_upload));
                        }
                        //如果下载完成就直接安装，否则就走下载流程
                        if (isDownloaded) {
                            installApk(mFile);
                        } else {
                            isCanBack = true;
                            // downFile is given handler, and the handler's what codes below are
                            // how its results come back.
                            new DownLoadUtils().downFile(context, updateInfoContent.getUrl(), handler);
                        }
                    }
                }
            });
        } else {
            // With a custom update listener the same progress layout is shown, but no download
            // starts here; the listener can feed the bar through setProgress.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    TextView titleTxt = dlg.findViewById(R.id.pop_update_dialog_title);
                    titleTxt.setText(context.getString(R.string.update_ing_tip));
                    dlg.findViewById(R.id.pop_update_dialog_content).setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    showNextTimeLayout.setVisibility(View.GONE);
                    if (isForce) {
                        btn.setVisibility(View.GONE);
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        btn.setText(context.getString(R.string.back_upload));
                    }
                    updateBtnListener.click();
                }
            });
        }
        // The dialog is shown only when context is an Activity that is not finishing; for any
        // other context it is built but never displayed.
        if (dlg != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dlg.show();
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs UpdateManager and its messages run on that thread. Construction on a thread
     * without a Looper throws.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Codes 0 and 4 carry a displayable message in obj; both show it and close the
                    // dialog.
                    case 0:
                        ToastUtils.show(msg.obj.toString());
                        dismiss();
                        break;
                    // 下载apk成功,就安装
                    case 2:
                        // obj holds the downloaded File. It is kept in mFile before installApk so
                        // the default update click can reuse it.
                        dismiss();
                        isDownloaded = true;
                        mFile = (File) msg.obj;
                        installApk(mFile);
                        break;
                    // 更新ui(进度条)
                    case 3:
                        // obj is an Integer progress value passed straight to the bar; clearing
                        // isDownloaded marks the transfer as still running.
                        isDownloaded = false;
                        int progress = (Integer) msg.obj;
                        progressBar.setProgress(progress);
                        break;
                    case 4:
                        ToastUtils.show(msg.obj.toString());
                        dismiss();
                        break;
                }
            }
        }
    };

    /**
     * Posts a what=3 message rather than touching the bar directly, so it can be called from
     * another thread; the handler applies the value on its own thread.
     */
    public void setProgress(int progress) {
        Message msg = handler.obtainMessage(3, progress);
        handler.sendMessage(msg);
    }

    /**
     * dlg is cleared in finally even if dismissing throws. Repeated calls then do nothing, and
     * showing the dialog again needs a new showUpdateDialog call.
     */
    public void dismiss() {
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {

        } finally {
            dlg = null;
        }
    }

    /**
     * 获取版本名称
     *
     * @param context
     * @return 版本信息
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null when the package lookup throws; getVersionName and getVersionCode read their
     * field from the result directly.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * 安装apk
     */
    private void installApk(final File file) {
        // A null file means there is no download result, so nothing is launched and no
        // notification is posted.
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(mContext, "com.renrevik.business.fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // setFlags replaces all flags, so only this branch carries FLAG_ACTIVITY_NEW_TASK;
                // the N-and-later branch starts the installer from mActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            //判断是否有安装APK的界面
            List<ResolveInfo> resolves = mContext.getPackageManager().queryIntentActivities(intent, 0);
            // Starting only when at least one activity resolves the intent avoids
            // ActivityNotFoundException on devices without an installer.
            if (resolves.size() > 0) {
                mActivity.startActivity(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The notification is posted whether or not the installer started, and its full-screen
        // intent reopens the same install intent. FLAG_IMMUTABLE is required for PendingIntents on
        // Android 12 and later.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "qdd")
                .setSmallIcon(R.mipmap.icon_login_logo)
                .setContentTitle("企多多")
                .setContentText("新版本正在更新...")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SYSTEM)
                .setFullScreenIntent(fullScreenPendingIntent, true);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. The channel id must match the one given to the
        // builder, and creating it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("qdd", "版本更新", NotificationManager.IMPORTANCE_HIGH));
        }
        // The fixed id 0 means each new install notification replaces the previous one.
        notificationManager.notify(0, builder.build());
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    private void startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * 新版本版本号处理
     *
     * @param contentBean
     */
    public static void versionHandler(Context context, CheckBean.ContentBean contentBean) {
        // Example: installed versionCode 10, server offers 12, not forced. With SHOW_UPDATE unset
        // or true the dialog appears. With it false and a stored SHOW_UPDATE_VERSION of 11 it
        // still appears, because 11 differs from 12; with a stored 12 nothing is shown. A forced
        // update ignores these preferences.
        if (contentBean != null) {
            AppApplication.getInstance().setUpdateInfo(contentBean);
            // The latest code is saved before the comparison, so it is stored even when the
            // installed build is already current.
            SpUtils.setInt(Constants.LATEST_VERSION_CODE, contentBean.getVersionCode());
            //判断最新版本号是否大于当前版本号
            if (contentBean.getVersionCode() > UpdateManager.getVersionCode(context)) {
                //显示更新弹出框 是否强制更新
                if (AppApplication.getInstance().getUpdateInfo().isIsForce()) {
                    //强制更新
                    UpdateManager manager = new UpdateManager(true, false);
                    manager.showUpdateDialog(context);
                } else {
                    if (SpUtils.getBoolean(Constants.SHOW_UPDATE, true)) {
                        //显示
                        UpdateManager manager = new UpdateManager(false, true);
                        manager.showUpdateDialog(context);
                    } else {
                        if (SpUtils.getInt(Constants.SHOW_UPDATE_VERSION) != contentBean.getVersionCode()) {
                            //如果更新的版本号和选择不显示的版本号一致，就不再显示，否则就显示出来
                            UpdateManager manager = new UpdateManager(false, true);
                            manager.showUpdateDialog(context);
                        }
                    }
                }
            }
        }
    }
}
