/*
 * BaseResponse for one page of order or system messages; content wraps the page in a data list,
 * and each item holds a title, a body and a time string.
 */
package com.renrevik.business.main.base.bean;

import java.util.List;

/**
 * 订单消息/系统消息分页列表
 */
public class OrderMsgBean extends BaseResponse<OrderMsgBean.ContentDTO> {

    public static class ContentDTO {
        /**
         * This is null when the key is absent, so check it before iterating.
         */
        private List<DataDTO> data;

        public List<DataDTO> getData() {
            return data;
        }

        public void setData(List<DataDTO> data) {
            this.data = data;
        }

        public static class DataDTO {
            private String msgTitle;    // 消息标题
            private String msg;         // 消息内容
            /**
             * Kept as the string that was sent, with no date parsing done here.
             */
            private String createTime;  // 创建时间

            public String getMsgTitle() {
                return msgTitle;
            }

            public void setMsgTitle(String msgTitle) {
                this.msgTitle = msgTitle;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }
        }
    }
}
