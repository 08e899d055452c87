package com.renrevik.business.main.base.bean;

/**
 * 图片上传（uploads/upload）返回；只作为 ApiService.uploadPic 的返回类型，没有调用方读取它的字段
 */
public class FormFileBean extends BaseResponse<Object> {
}
