// Stand-in for JShare's WeChat platform cn.jiguang.share.wechat.Wechat (cn.jiguang.sdk is not served here).
package cn.jiguang.share.wechat;

import cn.jiguang.share.android.api.Platform;

public class Wechat extends Platform {

    public static final String Name = "Wechat";

    @Override
    public String getName() {
        return Name;
    }
}
