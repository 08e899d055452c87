// Stand-in for XDroidMvp's cn.droidlover.xdroidmvp.mvp.IPresent (the library is served only from JitPack,
// which this build cannot reach). The project uses it only as the bound of the screens' presenter type.
package cn.droidlover.xdroidmvp.mvp;

public interface IPresent {
}
