/*
 * Types the content of a BaseResponse as the profile shown on the me page: avatar, user name and
 * phone number. They are held as strings with plain getters and setters and no validation or
 * formatting.
 */
package com.renrevik.business.main.me.bean;

import com.renrevik.business.main.base.bean.BaseResponse;

/**
 * 我的页面用户信息
 */
public class UserDetailBean extends BaseResponse<UserDetailBean.ContentBean> {

    public static class ContentBean {
        private String avatar;      // 头像（完整地址）
        private String userName;    // 昵称
        private String telphone;    // 手机号

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }
    }
}
