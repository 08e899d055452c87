/*
 * Shows one line of text under a SmartRefreshLayout list that follows the load-more state. The
 * layout calls onInitialized, onStateChanged, onFinish and setNoMoreData; isSuccess and isMax are
 * called by the screen after each page request. While noMoreData is set, every state callback
 * leaves the "no more data" text alone.
 */
package com.renrevik.business.main.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Load-more footer for SmartRefreshLayout. isSuccess tells how the last page load ended;
 * isMax(true) puts the layout in its no-more-data state ("没有更多数据了"), isMax(false) lifts it.
 */
public class MyFooterView extends SimpleComponent implements RefreshFooter {
    private TextView tvState;
    /**
     * Set in onInitialized; until then isMax has no layout to notify.
     */
    private RefreshKernel kernel;
    private boolean noMoreData = false;
    /**
     * Result of the last page request, combined with the layout's own success flag in onFinish.
     */
    private boolean success = true;

    public MyFooterView(Context context) {
        this(context, null);
    }

    public MyFooterView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Translate style makes the footer slide in with the content instead of staying fixed
        // behind it.
        mSpinnerStyle = SpinnerStyle.Translate;
        setGravity(Gravity.CENTER);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        tvState = new TextView(context);
        tvState.setTextColor(0xFF666666);
        tvState.setText("上拉加载更多");
        addView(tvState);
    }

    public void isSuccess(boolean success) {
        this.success = success;
        // In the no-more-data state the text stays put; only the flag is stored.
        if (!noMoreData) {
            tvState.setText(success ? "加载完成" : "加载失败");
        }
    }

    public void isMax(boolean max) {
        if (kernel != null) {
            // Going through the layout also updates the layout's own no-more-data state, which
            // then passes the flag back into setNoMoreData here.
            kernel.getRefreshLayout().setNoMoreData(max);
        } else {
            setNoMoreData(max);
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        tvState.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        // Returning true tells the layout the footer handled the no-more-data state itself.
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (noMoreData) {
            return;
        }
        // States not listed here leave the previous text shown.
        switch (newState) {
            case None:
            case PullUpToLoad:
                tvState.setText("上拉加载更多");
                break;
            case ReleaseToLoad:
                tvState.setText("释放立即加载");
                break;
            case LoadReleased:
            case Loading:
                tvState.setText("正在加载...");
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returning 0 closes the footer without a pause when there is no more data.
        if (noMoreData) {
            return 0;
        }
        // Failure if either flag is false: onFinish(true) after isSuccess(false) still shows
        // "加载失败"; 500 is the milliseconds the result stays visible.
        tvState.setText(success && this.success ? "加载完成" : "加载失败");
        return 500;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        this.kernel = kernel;
    }
}
