/*
 * Holds the workbench's payment and visitor figures for today and for yesterday, as carried in the
 * content of the shared response wrapper.
 */
package com.renrevik.business.main.home;

import com.renrevik.business.main.base.bean.BaseResponse;

// 工作台今日数据
public class TodayDataBean extends BaseResponse<TodayDataBean.ContentBean> {

    /**
     * Every figure is kept as a String exactly as delivered, so callers show it as text or parse
     * it themselves; no getter converts, rounds or defaults a value, and a field never set stays
     * null.
     */
    public class ContentBean{
        private String lastPayAmount;	// 昨日收款金额（元）
        private String lastPayNum;	// 昨日收款笔数
        private String lastPayPersonNum;	// 昨日收款客数（人）
        private String lastVisitNum;	// 昨日到访客数（人）
        private String lastVisitPersonNum;	// 昨日到访人次（人次）
        private String payAmount;	// 今日收款金额（元）
        private String payNum;	// 今日收款笔数
        private String payPersonNum;	// 今日收款客数（人）
        /**
         * The Person suffix means different things here: payPersonNum counts paying customers,
         * while visitPersonNum counts visits and visitNum counts visitors.
         */
        private String visitNum;	// 今日到访客数（人）
        private String visitPersonNum;	// 今日到访人次（人次）

        /**
         * Fields prefixed with last hold yesterday's value and the unprefixed ones today's, in
         * matching pairs such as payAmount with lastPayAmount, so a day-over-day comparison reads
         * one field from each pair.
         */
        public String getLastPayAmount() {
            return lastPayAmount;
        }

        public void setLastPayAmount(String lastPayAmount) {
            this.lastPayAmount = lastPayAmount;
        }

        public String getLastPayNum() {
            return lastPayNum;
        }

        public void setLastPayNum(String lastPayNum) {
            this.lastPayNum = lastPayNum;
        }

        public String getLastPayPersonNum() {
            return lastPayPersonNum;
        }

        public void setLastPayPersonNum(String lastPayPersonNum) {
            this.lastPayPersonNum = lastPayPersonNum;
        }

        public String getLastVisitNum() {
            return lastVisitNum;
        }

        public void setLastVisitNum(String lastVisitNum) {
            this.lastVisitNum = lastVisitNum;
        }

        public String getLastVisitPersonNum() {
            return lastVisitPersonNum;
        }

        public void setLastVisitPersonNum(String lastVisitPersonNum) {
            this.lastVisitPersonNum = lastVisitPersonNum;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(String payAmount) {
            this.payAmount = payAmount;
        }

        public String getPayNum() {
            return payNum;
        }

        public void setPayNum(String payNum) {
            this.payNum = payNum;
        }

        public String getPayPersonNum() {
            return payPersonNum;
        }

        public void setPayPersonNum(String payPersonNum) {
            this.payPersonNum = payPersonNum;
        }

        public String getVisitNum() {
            return visitNum;
        }

        public void setVisitNum(String visitNum) {
            this.visitNum = visitNum;
        }

        public String getVisitPersonNum() {
            return visitPersonNum;
        }

        public void setVisitPersonNum(String visitPersonNum) {
            this.visitPersonNum = visitPersonNum;
        }
    }
}
