package com.renrevik.business.main.base.bean;

/**
 * 切换首页底部 tab 的事件，index 为 tab 下标（1 为消息）
 */
public class MainTab {

    private int index;

    public MainTab(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
