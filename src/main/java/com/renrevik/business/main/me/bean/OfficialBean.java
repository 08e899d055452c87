/*
 * Types the content of a BaseResponse as the official customer service contact: an IM account id,
 * a nickname and an avatar. Each is a string exposed through a plain getter and setter pair, with
 * no checks or defaults.
 */
package com.renrevik.business.main.me.bean;

import com.renrevik.business.main.base.bean.BaseResponse;

/**
 * 官方客服的环信账号；easeMobId 为空表示暂无客服在线
 */
public class OfficialBean extends BaseResponse<OfficialBean.ContentDTO> {
    public static class ContentDTO {
        private String easeMobId;   // 客服环信账号
        private String nickName;    // 客服昵称
        private String avatar;      // 客服头像

        public String getEaseMobId() {
            return easeMobId;
        }

        public void setEaseMobId(String easeMobId) {
            this.easeMobId = easeMobId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
