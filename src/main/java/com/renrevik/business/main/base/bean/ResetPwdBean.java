package com.renrevik.business.main.base.bean;

/**
 * 重置密码返回，只读成功标志和提示信息
 */
public class ResetPwdBean extends BaseResponse<Object> {
}
