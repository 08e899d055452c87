/*
 * BaseResponse whose content carries the session token, user identifiers, phone number, account
 * type, registration source and the new-registration flag.
 */
package com.renrevik.business.main.base.bean;

/**
 * 登录/注册返回：验证码登录、账号密码登录和注册共用
 */
public class LoginBean extends BaseResponse<LoginBean.ContentBean> {

    public static class ContentBean {
        private String token;           // 登录凭证
        private String userCode;        // 用户编号
        private String userId;          // 用户id
        /**
         * An int, so a missing key reads as 0 and cannot be told apart from a real 0.
         */
        private int accountType;        // 账号类型
        private String telphone;        // 手机号
        /**
         * A missing key reads as 0, not 2, so such a user is not treated as a bank-enterprise
         * user.
         */
        private int registerSource;     // 注册来源，2 为银企用户
        /**
         * Like BaseResponse's isSuccess/setSuccess, the accessors drop the prefix and are named
         * isReg and setReg; a missing key reads as false.
         */
        private boolean isReg;          // 是否为本次新注册（JSON 键 isReg）

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public int getRegisterSource() {
            return registerSource;
        }

        public void setRegisterSource(int registerSource) {
            this.registerSource = registerSource;
        }

        public boolean isReg() {
            return isReg;
        }

        public void setReg(boolean reg) {
            isReg = reg;
        }
    }
}
