package com.renrevik.business.main.base.bean;

/**
 * 接口返回的公共外层：{code, msg, isSuccess, content}
 * Gson 按字段名绑定，所以成功标志的 JSON 键是 isSuccess；访问方法按 UploadBean.isCrop 的写法命名为
 * isSuccess/setSuccess。直接用原始类型解析时 content 是 Gson 的默认类型（布尔、数字、Map、List）。
 */
public class BaseResponse<T> {

    private int code;           // 返回码，10086 为登录过期
    private String msg;         // 返回信息
    private boolean isSuccess;  // 是否成功
    private T content;          // 返回内容

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    // 单独解析的 bean（商户列表、权限、客服等）的调用方按 GsonFormat 的写法取成功标志
    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
