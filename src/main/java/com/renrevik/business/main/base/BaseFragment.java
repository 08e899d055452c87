/*
 * Base lazy-loading MVP fragment that adds a toast helper. On detach and on destroy it cancels
 * HTTP requests registered under the fragment's tag and resets volleySize.
 */
package com.renrevik.business.main.base;

import android.app.Activity;

import cn.droidlover.xdroidmvp.mvp.IPresent;
import cn.droidlover.xdroidmvp.mvp.XLazyFragment;

import com.hjq.toast.ToastUtils;
import com.renrevik.business.main.base.http.HttpHelper;
import com.renrevik.business.main.base.utils.Utils;

public abstract class BaseFragment<P extends IPresent> extends XLazyFragment<P> {
    private final static String TAG = "Ly - . -";

    public int volleySize = 0;

    public void showTs(String con) {
        ToastUtils.show(con);
    }

    @Override
    public void onDetach() {
        // Both callbacks cancel before the superclass call, and only when tag is not empty.
        if (!Utils.isValueNull(tag)) {
            HttpHelper.cancelRequest(tag);
        }
        volleySize = 0;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (!Utils.isValueNull(tag)) {
            HttpHelper.cancelRequest(tag);
        }
        volleySize = 0;
        super.onDestroy();
    }

    public void showLog(String con) {

    }

    public static void launch(Activity activity) {

    }

}
