/*
 * Version-check response whose content carries the newest version code, the force flag, the
 * release notes and the apk download address.
 */
package com.renrevik.business.main.base.bean;

/**
 * 版本检查返回；content 为空表示已是最新版本
 */
public class CheckBean extends BaseResponse<CheckBean.ContentBean> {

    public static class ContentBean {
        private int versionCode;        // 最新版本号
        /**
         * As with BaseResponse, fields bind by name, so the JSON key is isForce while the
         * accessors are named isIsForce and setIsForce.
         */
        private boolean isForce;        // 是否强制更新
        private String updateContent;   // 更新内容
        /**
         * This is null when the key is absent.
         */
        private String url;             // apk 下载地址

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public boolean isIsForce() {
            return isForce;
        }

        public void setIsForce(boolean isForce) {
            this.isForce = isForce;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public void setUpdateContent(String updateContent) {
            this.updateContent = updateContent;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
