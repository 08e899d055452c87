/*
 * Holds the server roots and the full endpoint addresses that callers pass to the HTTP helper.
 * Each address is built from baseUrl plus a relative path.
 */
package com.renrevik.business.main.base.http;

public class ApiUrl {

    /**
     * The trailing slash matters: each endpoint path is appended without a leading slash, so
     * "category/getCategoryList" becomes the base address followed directly by that path.
     */
    public static final String baseUrl = "https://api.merchant.example/";
    /**
     * Public root for web pages, available to other classes in the same way as baseUrl.
     */
    public static final String emUrl = "https://web.merchant.example/";
    /**
     * Public root for static resources. Like the other roots it is final, so the endpoint fields
     * below are computed from it once, when the class loads.
     */
    public static final String resUrl = "https://static.merchant.example/";


    //获取分类
    public static String getCategoryList = baseUrl + "category/getCategoryList";

    //检查手机号是否需要注册
    public static String loginCodeType = baseUrl + "merchant/user/autoLoginReg";

    //检查 根据虚拟手机号 银行流水号 金额验单
    public static String verifyCode = baseUrl + "order/QddOrderVerify/verifyCode";

    //登录
    public static String login = baseUrl + "merchant/user/login";

    //注册
    public static String regUser = baseUrl + "merchant/user/regUser";

    //修改密码
    public static String modifyPwd = baseUrl + "merchant/user/resetPwd";

    //登出
    public static String loginOut = baseUrl + "merchant/user/loginOff";

    //通过类型发送手机验证码
    public static String sendSmsCode = baseUrl + "sms/sendSmsCode";

    //上传推送注册id
    public static String regPush = baseUrl + "push/regPush";

    //获取交接人转让绑定记录
    public static String latestMerchantInfo = baseUrl + "merchant/info/getLatestMerchantInfo";

    //选择商户
    public static String chooseMerchant = baseUrl + "merchant/user/chooseMerchant";

    //获取代理商下辖转入信息列表
    public static String getAppTransferPageMerchantList = baseUrl + "merchant/info/getAppTransferPageMerchantList";

    //获取商户商品数量
    public static String getMerchantGoodsCount = baseUrl + "goods/QddGoodsInfo/getMerchantGoodsCount";

    //查询商品列表
    public static String getGoodList = baseUrl + "goods/QddGoodsInfo/getGoodList";

    //修改 商品上下架
    public static String shelfGoodByIds = baseUrl + "goods/QddGoodsInfo/shelfGoodByIds";

    //删除草稿商品
    public static String deleteGoodDraftRequest = baseUrl + "goods/QddGoodsInfo/deleteGoodDraftRequest";

    //根据银行流水号查询 验单信息
    public static String getOrderVerifyPageList = baseUrl + "order/QddOrderVerify/getOrderVerifyPageList";

    //是否有二类手机号
    public static String isHasAgentOperate = baseUrl + "merchant/user/isHasAgentOperate";

    //获取二类手机号登录的 用户权限token
    public static String getUserPermission = baseUrl + "merchant/jurisdiction/getUserPermissionForAPP";

    //获取用户详情
    public static String getUserDetail = baseUrl + "merchant/user/getUserDetail";

    //注销账户
    public static String closeAccount = baseUrl + "merchant/user/closeAccount";

    //发送注销账户短信验证码
    public static String sendCloseAccountSmsCode = baseUrl + "sms/sendCloseAccountSmsCode";

    //获取用户信息
    public static String getCustomerInfo = baseUrl + "official/getCustomerInfo";

    //获取实时数据看板
    public static String realTimeData = baseUrl + "merchant/data/getRealTimeData";





}
