/*
 * Replaces SmartRefreshLayout's pull-down header with a centered text line that follows the
 * layout's refresh state and shows a finished message before closing.
 */
package com.renrevik.business.main.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-down header for SmartRefreshLayout: one line of text that follows the refresh state.
 */
public class MyHeaderView extends SimpleComponent implements RefreshHeader {
    private TextView tvState;

    public MyHeaderView(Context context) {
        this(context, null);
    }

    public MyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Translate style moves the header down with the pulled content.
        mSpinnerStyle = SpinnerStyle.Translate;
        setGravity(Gravity.CENTER);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        tvState = new TextView(context);
        tvState.setTextColor(0xFF666666);
        tvState.setText("下拉刷新");
        addView(tvState);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States not listed keep the text already shown.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                tvState.setText("下拉刷新");
                break;
            case ReleaseToRefresh:
                tvState.setText("释放刷新");
                break;
            case RefreshReleased:
            case Refreshing:
                tvState.setText("正在刷新");
                break;
            case RefreshFinish:
                tvState.setText("刷新完成");
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The same text is shown for success and failure, and the header stays 500 ms before the
        // layout closes it.
        tvState.setText("刷新完成");
        return 500;
    }
}
