/*
 * Holds the settings for one image pick or upload: size bounds, a crop flag, a file path, a type
 * and a source. Each sits behind a plain getter and setter with no checks. Implementing
 * Serializable lets the whole object be written by Java serialization, and every field type here
 * is serializable too.
 */
package com.renrevik.business.main.base.bean;

import java.io.Serializable;

public class UploadBean implements Serializable {

    /**
     * The four bounds default to 0, and no setter compares a minimum with its maximum, so callers
     * keep min at most max.
     */
    private int minImgWidth;                // 最小图片宽度
    private int minImgHeight;               // 最小图片高度
    private int maxImgWidth;                // 最大图片宽度
    private int maxImgHeight;               // 最大图片高度
    private int size;                       // 图片大小
    /**
     * Reached through isCrop() and setCrop(boolean); defaults to false.
     */
    private boolean isCrop;                 // 是否裁剪
    private String path;                    // 图片路径
    private String type;                    // 图片类型
    private String fileSource;              // 图片来源

    public int getMinImgWidth() {
        return minImgWidth;
    }

    public void setMinImgWidth(int minImgWidth) {
        this.minImgWidth = minImgWidth;
    }

    public int getMinImgHeight() {
        return minImgHeight;
    }

    public void setMinImgHeight(int minImgHeight) {
        this.minImgHeight = minImgHeight;
    }

    public int getMaxImgWidth() {
        return maxImgWidth;
    }

    public void setMaxImgWidth(int maxImgWidth) {
        this.maxImgWidth = maxImgWidth;
    }

    public int getMaxImgHeight() {
        return maxImgHeight;
    }

    public void setMaxImgHeight(int maxImgHeight) {
        this.maxImgHeight = maxImgHeight;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isCrop() {
        return isCrop;
    }

    public void setCrop(boolean crop) {
        isCrop = crop;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }
}
