// Stand-in for XDroidMvp's cn.droidlover.xdroidmvp.mvp.IView (library served only from JitPack, not reachable here).
// The type parameter is unbounded, so screens that extend the base classes raw may return Object from newP().
package cn.droidlover.xdroidmvp.mvp;

import android.os.Bundle;

public interface IView<P> {

    int getLayoutId();

    void initData(Bundle savedInstanceState);

    P newP();
}
