package com.renrevik.business.main.base.bean;

import java.util.List;

/**
 * 当前用户在 APP 上的权限编码列表
 */
public class PermissionBean extends BaseResponse<List<String>> {
}
