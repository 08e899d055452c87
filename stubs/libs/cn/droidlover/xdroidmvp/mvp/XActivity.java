// Stand-in for XDroidMvp's cn.droidlover.xdroidmvp.mvp.XActivity, in the project's fork (fields context/tag and the
// AppActivityManager registry). The library is served only from JitPack, which this build cannot reach.
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.droidlover.xdroidmvp.AppActivityManager;

public abstract class XActivity<P extends IPresent> extends AppCompatActivity implements IView<P> {

    protected Activity context;
    /** Per screen, used to tag and cancel the screen's requests. */
    protected String tag = getClass().getSimpleName().isEmpty() ? getClass().getName() : getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppActivityManager.getAppManager().addActivity(this);
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppManager().removeActivity(this);
    }
}
