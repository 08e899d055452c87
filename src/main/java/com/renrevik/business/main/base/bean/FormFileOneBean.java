/*
 * BaseResponse for the single-file upload; content is null when the server sends none, so check
 * getContent before calling getPath.
 */
package com.renrevik.business.main.base.bean;

/**
 * 单张图片上传（upload/upload）返回：上传后的文件路径
 */
public class FormFileOneBean extends BaseResponse<FormFileOneBean.ContentBean> {
    public static class ContentBean {
        private String path;    // 文件路径

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
