// Stand-in for XDroidMvp's cn.droidlover.xdroidmvp.mvp.XLazyFragment, in the project's fork (fields context,
// rootView and tag visible to subclasses). The library is served only from JitPack, which this build cannot reach.
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class XLazyFragment<P extends IPresent> extends Fragment implements IView<P> {

    protected Activity context;
    /** The inflated layout; kept while the fragment lives, so its views stay bound when the view is re-created. */
    protected View rootView;
    protected String tag = getClass().getSimpleName().isEmpty() ? getClass().getName() : getClass().getSimpleName();

    private boolean initDone;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        if (ctx instanceof Activity) {
            context = (Activity) ctx;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null && getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initDone) {
            initDone = true;
            initData(savedInstanceState);
        }
    }
}
