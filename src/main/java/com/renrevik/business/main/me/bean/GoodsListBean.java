/*
 * Holds the decoded payload of a goods listing. GoodsListBean fixes BaseResponse's type parameter
 * to Content, so the response body is a Content carrying a total count and a list of DataDTO
 * items. Each DataDTO describes one good with its pricing, category, shelf, stock, refund and
 * audit fields, and may nest one GoodAuditDtoDTO holding a separate audit record. All classes are
 * plain mutable holders: every getter returns its field as stored and every setter assigns its
 * argument directly, with no validation, conversion or copying, so readers see exactly what was
 * last set.
 */
package com.renrevik.business.main.me.bean;

import com.renrevik.business.main.base.bean.BaseResponse;

import java.util.List;

/**
 * Declares no members of its own; everything beyond BaseResponse lives in the nested static
 * classes, which can be instantiated without an enclosing GoodsListBean because they are static.
 */
public class GoodsListBean extends BaseResponse<GoodsListBean.Content> {

    /**
     * Page-level container in which totalCount and data are independent fields: totalCount is
     * never computed from data, so the two can disagree, for example totalCount 42 while data
     * holds 10 entries.
     */
    public static class Content {

        /**
         * Primitive int, so a Content whose count was never set reports 0 rather than null, and
         * callers cannot tell an explicit zero from an absent value.
         */
        private int totalCount;
        /**
         * Null until set; an empty list and a null list are different states, so callers must
         * check for null before iterating.
         */
        private List<DataDTO> data;

        /**
         * Returns the live list reference, so adding or removing entries through the result
         * changes this Content's contents.
         */
        public List<DataDTO> getData() {
            return data;
        }

        /**
         * Stores the caller's list itself rather than a copy, so later changes the caller makes to
         * that list show up here.
         */
        public void setData(List<DataDTO> data) {
            this.data = data;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * One good in the listing. Reference-typed fields (String, GoodAuditDtoDTO) start as null
         * and primitive ones start as 0 or false, so an unset approveStatus or stock reads as 0
         * and an unset hasDeleted reads as false.
         */
        public static class DataDTO {

            private String applyMerchantUserid;
            private String createUser;
            private String id;
            private String modifyUser;
            /**
             * sales is a String while stock is an int, so any arithmetic on sales needs parsing
             * first, and parsing fails on null or non-numeric text.
             */
            private String sales;
            private String applyTime;
            /**
             * approveStatus, like the other int codes below (expireRefundType, expireType,
             * explainSwitch, refundType, serviceSwitch, shelfSetting, shelfStatus, stockType), is
             * an opaque integer: nothing here names or restricts its values, so any int is
             * accepted.
             */
            private int approveStatus;
            private String businessCode;
            private String clockShelfTime;
            private String createTime;
            /**
             * discountPrice and originalPrice are Strings, and comparing them as text gives
             * lexical order, e.g. "9.9" sorts after "10.0"; convert them to a numeric type before
             * comparing them or computing a discount.
             */
            private String discountPrice;
            private int expireRefundType;
            private int expireType;
            private int explainSwitch;
            /**
             * Nested audit record, separate from this good's own applyTime, approveStatus and
             * createTime fields; the two sets of values can differ, and this reference is null
             * when no audit object was set.
             */
            private GoodAuditDtoDTO goodAuditDto;
            private String goodCode;
            private String goodDesc;
            /**
             * The first category id is a String while goodSecondCategory is an int, so code that
             * compares or passes both category ids must handle the two types separately.
             */
            private String goodFirstCategory;
            private String goodFirstCategoryName;
            private String goodHeadImage;
            private int goodSecondCategory;
            private String goodSecondCategoryName;
            /**
             * goodSort and innerSort are two independent int orderings; nothing in this class
             * sorts by them, so callers must apply any ordering themselves.
             */
            private int goodSort;
            private String goodTitle;
            private boolean hasDeleted;
            private int innerSort;
            private String merchantCode;
            private String modifyTime;
            private String originalPrice;
            private int refundType;
            private int serviceSwitch;
            private String shelfFirstTime;
            private int shelfSetting;
            private int shelfStatus;
            private String shelfTime;
            /**
             * An unset stock reads as 0 and cannot be told apart from an explicit zero stock.
             */
            private int stock;
            private int stockType;

            public String getApplyMerchantUserid() {
                return applyMerchantUserid;
            }

            public void setApplyMerchantUserid(String applyMerchantUserid) {
                this.applyMerchantUserid = applyMerchantUserid;
            }

            public String getCreateUser() {
                return createUser;
            }

            public void setCreateUser(String createUser) {
                this.createUser = createUser;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getModifyUser() {
                return modifyUser;
            }

            public void setModifyUser(String modifyUser) {
                this.modifyUser = modifyUser;
            }

            public String getSales() {
                return sales;
            }

            public void setSales(String sales) {
                this.sales = sales;
            }

            public String getApplyTime() {
                return applyTime;
            }

            public void setApplyTime(String applyTime) {
                this.applyTime = applyTime;
            }

            public int getApproveStatus() {
                return approveStatus;
            }

            public void setApproveStatus(int approveStatus) {
                this.approveStatus = approveStatus;
            }

            public String getBusinessCode() {
                return businessCode;
            }

            public void setBusinessCode(String businessCode) {
                this.businessCode = businessCode;
            }

            public String getClockShelfTime() {
                return clockShelfTime;
            }

            public void setClockShelfTime(String clockShelfTime) {
                this.clockShelfTime = clockShelfTime;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getDiscountPrice() {
                return discountPrice;
            }

            public void setDiscountPrice(String discountPrice) {
                this.discountPrice = discountPrice;
            }

            public int getExpireRefundType() {
                return expireRefundType;
            }

            public void setExpireRefundType(int expireRefundType) {
                this.expireRefundType = expireRefundType;
            }

            public int getExpireType() {
                return expireType;
            }

            public void setExpireType(int expireType) {
                this.expireType = expireType;
            }

            public int getExplainSwitch() {
                return explainSwitch;
            }

            public void setExplainSwitch(int explainSwitch) {
                this.explainSwitch = explainSwitch;
            }

            public GoodAuditDtoDTO getGoodAuditDto() {
                return goodAuditDto;
            }

            public void setGoodAuditDto(GoodAuditDtoDTO goodAuditDto) {
                this.goodAuditDto = goodAuditDto;
            }

            public String getGoodCode() {
                return goodCode;
            }

            public void setGoodCode(String goodCode) {
                this.goodCode = goodCode;
            }

            public String getGoodDesc() {
                return goodDesc;
            }

            public void setGoodDesc(String goodDesc) {
                this.goodDesc = goodDesc;
            }

            public String getGoodFirstCategory() {
                return goodFirstCategory;
            }

            public void setGoodFirstCategory(String goodFirstCategory) {
                this.goodFirstCategory = goodFirstCategory;
            }

            public String getGoodFirstCategoryName() {
                return goodFirstCategoryName;
            }

            public void setGoodFirstCategoryName(String goodFirstCategoryName) {
                this.goodFirstCategoryName = goodFirstCategoryName;
            }

            public String getGoodHeadImage() {
                return goodHeadImage;
            }

            public void setGoodHeadImage(String goodHeadImage) {
                this.goodHeadImage = goodHeadImage;
            }

            public int getGoodSecondCategory() {
                return goodSecondCategory;
            }

            public void setGoodSecondCategory(int goodSecondCategory) {
                this.goodSecondCategory = goodSecondCategory;
            }

            public String getGoodSecondCategoryName() {
                return goodSecondCategoryName;
            }

            public void setGoodSecondCategoryName(String goodSecondCategoryName) {
                this.goodSecondCategoryName = goodSecondCategoryName;
            }

            public int getGoodSort() {
                return goodSort;
            }

            public void setGoodSort(int goodSort) {
                this.goodSort = goodSort;
            }

            public String getGoodTitle() {
                return goodTitle;
            }

            public void setGoodTitle(String goodTitle) {
                this.goodTitle = goodTitle;
            }

            /**
             * The property name already starts with "has", and the getter follows the JavaBeans
             * boolean pattern, so it is named isHasDeleted rather than getHasDeleted.
             */
            public boolean isHasDeleted() {
                return hasDeleted;
            }

            public void setHasDeleted(boolean hasDeleted) {
                this.hasDeleted = hasDeleted;
            }

            public int getInnerSort() {
                return innerSort;
            }

            public void setInnerSort(int innerSort) {
                this.innerSort = innerSort;
            }

            public String getMerchantCode() {
                return merchantCode;
            }

            public void setMerchantCode(String merchantCode) {
                this.merchantCode = merchantCode;
            }

            public String getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(String modifyTime) {
                this.modifyTime = modifyTime;
            }

            public String getOriginalPrice() {
                return originalPrice;
            }

            public void setOriginalPrice(String originalPrice) {
                this.originalPrice = originalPrice;
            }

            public int getRefundType() {
                return refundType;
            }

            public void setRefundType(int refundType) {
                this.refundType = refundType;
            }

            public int getServiceSwitch() {
                return serviceSwitch;
            }

            public void setServiceSwitch(int serviceSwitch) {
                this.serviceSwitch = serviceSwitch;
            }

            public String getShelfFirstTime() {
                return shelfFirstTime;
            }

            public void setShelfFirstTime(String shelfFirstTime) {
                this.shelfFirstTime = shelfFirstTime;
            }

            public int getShelfSetting() {
                return shelfSetting;
            }

            public void setShelfSetting(int shelfSetting) {
                this.shelfSetting = shelfSetting;
            }

            public int getShelfStatus() {
                return shelfStatus;
            }

            public void setShelfStatus(int shelfStatus) {
                this.shelfStatus = shelfStatus;
            }

            public String getShelfTime() {
                return shelfTime;
            }

            public void setShelfTime(String shelfTime) {
                this.shelfTime = shelfTime;
            }

            public int getStock() {
                return stock;
            }

            public void setStock(int stock) {
                this.stock = stock;
            }

            public int getStockType() {
                return stockType;
            }

            public void setStockType(int stockType) {
                this.stockType = stockType;
            }

            /**
             * Audit snapshot nested in a good, using the same mutable get/set pattern;
             * refuseReason is its only field that DataDTO does not also carry.
             */
            public static class GoodAuditDtoDTO {

                private String applyTime;
                private int approveStatus;
                private String createTime;
                private String refuseReason;

                public String getApplyTime() {
                    return applyTime;
                }

                public void setApplyTime(String applyTime) {
                    this.applyTime = applyTime;
                }

                public int getApproveStatus() {
                    return approveStatus;
                }

                public void setApproveStatus(int approveStatus) {
                    this.approveStatus = approveStatus;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(String createTime) {
                    this.createTime = createTime;
                }

                public String getRefuseReason() {
                    return refuseReason;
                }

                public void setRefuseReason(String refuseReason) {
                    this.refuseReason = refuseReason;
                }
            }
        }
    }
}
