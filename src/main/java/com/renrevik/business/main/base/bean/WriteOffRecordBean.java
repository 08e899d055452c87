/*
 * BaseResponse for one page of write-off records; content holds an overall count and the page's
 * records, and every record field is kept as the string the server sent. Both totalCount and the
 * data list sit under content, so content must be checked for null before either one is read. A
 * missing data key leaves the list null rather than empty.
 */
package com.renrevik.business.main.base.bean;

import java.util.List;

/**
 * 核销记录分页列表；列表项的字段直接 setText，所以都是字符串
 */
public class WriteOffRecordBean extends BaseResponse<WriteOffRecordBean.ContentBean> {

    public static class ContentBean {
        /**
         * An int, so a missing key reads as 0.
         */
        private int totalCount;     // 共计核销笔数
        private List<DataDTO> data;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<DataDTO> getData() {
            return data;
        }

        public void setData(List<DataDTO> data) {
            this.data = data;
        }

        public static class DataDTO {
            private String verifyCode;          // 核销编号
            private String merchantUserCode;    // 核销人员
            private String createTime;          // 核销时间
            private String orderCode;           // 订单编号
            /**
             * Kept as the string that was sent, for example "12.50", so it is displayed with no
             * number parsing or rounding.
             */
            private String payAmount;           // 订单金额（元）
            private String goodTitle;           // 商品标题
            /**
             * A relative path, so it must be joined to a host before loading.
             */
            private String goodHeadImage;       // 商品主图（相对路径）

            public String getVerifyCode() {
                return verifyCode;
            }

            public void setVerifyCode(String verifyCode) {
                this.verifyCode = verifyCode;
            }

            public String getMerchantUserCode() {
                return merchantUserCode;
            }

            public void setMerchantUserCode(String merchantUserCode) {
                this.merchantUserCode = merchantUserCode;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getOrderCode() {
                return orderCode;
            }

            public void setOrderCode(String orderCode) {
                this.orderCode = orderCode;
            }

            public String getPayAmount() {
                return payAmount;
            }

            public void setPayAmount(String payAmount) {
                this.payAmount = payAmount;
            }

            public String getGoodTitle() {
                return goodTitle;
            }

            public void setGoodTitle(String goodTitle) {
                this.goodTitle = goodTitle;
            }

            public String getGoodHeadImage() {
                return goodHeadImage;
            }

            public void setGoodHeadImage(String goodHeadImage) {
                this.goodHeadImage = goodHeadImage;
            }
        }
    }
}
