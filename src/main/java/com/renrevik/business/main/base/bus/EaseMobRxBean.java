/*
 * Event carrying the IM login result; success is false unless it is set.
 */
package com.renrevik.business.main.base.bus;

/**
 * 环信登录结果事件
 */
public class EaseMobRxBean {

    private boolean success;    // 是否登录成功

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
