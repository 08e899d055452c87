// Stand-in for JShare's cn.jiguang.share.android.api.ShareParams (cn.jiguang.sdk is not served here): what to share.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/**
 * Keeps only a title, text, share type, link and bitmap, while JShare's ShareParams also carries
 * image paths and media links.
 */
public class ShareParams {

    private String title;
    private String text;
    private int shareType;
    private String url;
    private Bitmap imageData;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public Bitmap getImageData() {
        return imageData;
    }
}
