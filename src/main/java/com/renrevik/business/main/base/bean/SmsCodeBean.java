package com.renrevik.business.main.base.bean;

/**
 * 发送验证码返回，只读成功标志和提示信息
 */
public class SmsCodeBean extends BaseResponse<Object> {
}
