/*
 * Holds the share and save content sent by the H5 bridge: the thumbnail, the image to save, the
 * title, the description and the link.
 */
package com.renrevik.business.main.base.bean;

/**
 * H5 桥接 shareAndSave 方法传来的分享内容
 */
public class ShareInfoBean {

    private String avatar;  // 分享缩略图地址
    /**
     * The image travels inside the JSON as a data URI, so its base64 part must be decoded before
     * the image is written to storage.
     */
    private String imgUrl;  // 要保存的图片（base64 data URI）
    private String title;   // 分享标题
    private String info;    // 分享描述
    private String path;    // 分享链接

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
