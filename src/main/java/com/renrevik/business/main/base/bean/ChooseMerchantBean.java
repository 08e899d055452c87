/*
 * BaseResponse whose content carries the token and user id issued after switching merchant; either
 * one is null if the server omits it.
 */
package com.renrevik.business.main.base.bean;

/**
 * 选择商户返回：切换到该商户后的新 token 和用户id
 */
public class ChooseMerchantBean extends BaseResponse<ChooseMerchantBean.ContentBean> {

    public static class ContentBean {
        private String token;
        private String userId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
