/*
 * Base activity that adds a toast helper and a debug-log helper, and cancels the HTTP requests
 * sent under this screen's tag when the screen is destroyed.
 */
package com.renrevik.business.main.base;

import android.util.Log;

import cn.droidlover.xdroidmvp.mvp.IPresent;
import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.utils.Utils;

public abstract class BaseActivity<P extends IPresent> extends XActivity<P> {

    public void showTs(String con) {
        ToastUtils.show(con);
    }

    public void showLog(String con) {
        // String.valueOf turns a null message into "null", so Log.d always receives text.
        Log.d(tag, String.valueOf(con));
    }

    @Override
    protected void onDestroy() {
        // Cancelling is skipped when Utils.isValueNull reports the tag as null; it runs before
        // super.onDestroy.
        if (!Utils.isValueNull(tag)) {
            HttpHelper.cancelRequest(tag);
        }
        super.onDestroy();
    }

}
