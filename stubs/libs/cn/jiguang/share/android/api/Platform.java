// Stand-in for JShare's cn.jiguang.share.android.api.Platform (cn.jiguang.sdk is not served by any registry here).
package cn.jiguang.share.android.api;

public abstract class Platform {

    /** The action code passed to PlatActionListener for a share. */
    public static final int ACTION_SHARE = 9;

    public abstract String getName();

    @Override
    public String toString() {
        return getName();
    }
}
