package com.renrevik.business.main.base.bean;

import java.util.List;

/**
 * 当前用户在 APP 上的权限编码列表
 */
public class PermissionBean {

    private String msg;
    private boolean isSuccess;
    private List<String> content;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
