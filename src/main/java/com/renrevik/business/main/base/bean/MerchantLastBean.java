/*
 * Carries a response payload as plain data: the outer class only binds the BaseResponse type
 * argument to ContentBean, ContentBean holds the flat fields, and ContentBean in turn nests
 * BusinessStatusInfoDTO as a second status record. Every method reads or writes one field and
 * nothing else, so there is no call order and no logic shared between members. Fields that are
 * never set read as 0, false or null.
 */
package com.renrevik.business.main.base.bean;

/**
 * Adds no members of its own beyond choosing ContentBean as the type argument.
 */
public class MerchantLastBean extends BaseResponse<MerchantLastBean.ContentBean> {

    /**
     * Non-static inner class, so constructing one with new needs an enclosing MerchantLastBean
     * instance.
     */
    public class ContentBean {
        private int approveStatus;
        /**
         * Stays null until setBusinessStatusInfo is called, so callers check it before reading its
         * fields.
         */
        private BusinessStatusInfoDTO businessStatusInfo;
        private int decorateType;
        /**
         * Held as a String, not a number, so callers parse it before any arithmetic.
         */
        private String earnestMoney;
        private boolean existActive;
        /**
         * Shared by two accessor pairs, isCanOperate/setCanOperate and
         * isIsCanOperate/setIsCanOperate; a write through either is seen by both getters.
         */
        private boolean isCanOperate;
        private String merchantCode;
        /**
         * As an int it reads 0 when never set, so here 0 cannot be told apart from an unset id.
         */
        private int merchantId;
        private String refuseReason;
        private String firstCategory;
        private boolean hasMerchant;
        private String merchantName;

        public String getFirstCategory() {
            return firstCategory;
        }

        public void setFirstCategory(String firstCategory) {
            this.firstCategory = firstCategory;
        }

        public boolean isCanOperate() {
            return isCanOperate;
        }

        public void setCanOperate(boolean canOperate) {
            isCanOperate = canOperate;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public boolean isHasMerchant() {
            return hasMerchant;
        }

        public void setHasMerchant(boolean hasMerchant) {
            this.hasMerchant = hasMerchant;
        }

        public int getApproveStatus() {
            return approveStatus;
        }

        public void setApproveStatus(int approveStatus) {
            this.approveStatus = approveStatus;
        }

        public BusinessStatusInfoDTO getBusinessStatusInfo() {
            return businessStatusInfo;
        }

        public void setBusinessStatusInfo(BusinessStatusInfoDTO businessStatusInfo) {
            this.businessStatusInfo = businessStatusInfo;
        }

        public int getDecorateType() {
            return decorateType;
        }

        public void setDecorateType(int decorateType) {
            this.decorateType = decorateType;
        }

        public String getEarnestMoney() {
            return earnestMoney;
        }

        public void setEarnestMoney(String earnestMoney) {
            this.earnestMoney = earnestMoney;
        }

        public boolean isExistActive() {
            return existActive;
        }

        public void setExistActive(boolean existActive) {
            this.existActive = existActive;
        }

        /**
         * Returns the same field as isCanOperate(), so the two getters always agree.
         */
        public boolean isIsCanOperate() {
            return isCanOperate;
        }

        public void setIsCanOperate(boolean isCanOperate) {
            this.isCanOperate = isCanOperate;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        public int getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(int merchantId) {
            this.merchantId = merchantId;
        }

        public String getRefuseReason() {
            return refuseReason;
        }

        public void setRefuseReason(String refuseReason) {
            this.refuseReason = refuseReason;
        }

        /**
         * Also non-static, so it needs a ContentBean instance. Its approveStatus and refuseReason
         * are separate from the ContentBean fields of the same names, and no code here copies one
         * to the other.
         */
        public class BusinessStatusInfoDTO {

            private int approveStatus;
            private String businessCode;
            private int id;
            private String refuseReason;

            public String getRefuseReason() {
                return refuseReason;
            }

            public void setRefuseReason(String refuseReason) {
                this.refuseReason = refuseReason;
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

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
