/*
 * Holds the other party's IM account, avatar and nickname as sent by the H5 bridge; the class has
 * no logic beyond its getters and setters.
 */
package com.renrevik.business.main.base.bean;

/**
 * H5 桥接 chat 方法传来的聊天对象
 */
public class ChatBean {

    private String toHXId;      // 对方环信账号
    private String toHeadUrl;   // 对方头像
    private String toNickName;  // 对方昵称

    public String getToHXId() {
        return toHXId;
    }

    public void setToHXId(String toHXId) {
        this.toHXId = toHXId;
    }

    public String getToHeadUrl() {
        return toHeadUrl;
    }

    public void setToHeadUrl(String toHeadUrl) {
        this.toHeadUrl = toHeadUrl;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }
}
