// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.model;

import java.io.Serializable;

/** Both sides of a chat (IM id, avatar URL, nickname); EaseChatFragment reads it from the "extra" argument. */
public class ExtraBean implements Serializable {
    private String toHXId, toHeadUrl, toNickName;
    private String fromHXId, fromHeadUrl, fromNickName;

    public String getToHXId() {
        return toHXId;
    }

    public void setToHXId(String toHXId) {
        this.toHXId = toHXId;
    }

    public String getToHeadUrl() {
        return toHeadUrl;
    }

    public void setToHeadUrl(String toHeadUrl) {
        this.toHeadUrl = toHeadUrl;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public String getFromHXId() {
        return fromHXId;
    }

    public void setFromHXId(String fromHXId) {
        this.fromHXId = fromHXId;
    }

    public String getFromHeadUrl() {
        return fromHeadUrl;
    }

    public void setFromHeadUrl(String fromHeadUrl) {
        this.fromHeadUrl = fromHeadUrl;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }
}
