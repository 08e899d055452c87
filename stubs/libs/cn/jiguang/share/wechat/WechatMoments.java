// Stand-in for JShare's WeChat Moments platform cn.jiguang.share.wechat.WechatMoments (cn.jiguang.sdk is not served).
package cn.jiguang.share.wechat;

import cn.jiguang.share.android.api.Platform;

public class WechatMoments extends Platform {

    public static final String Name = "WechatMoments";

    @Override
    public String getName() {
        return Name;
    }
}
