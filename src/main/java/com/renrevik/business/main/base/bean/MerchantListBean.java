/*
 * Response that nests three levels: a list of first-level category groups, each holding merchants,
 * and each merchant holding a user with its IM account details. Any list or nested object is null
 * when its key is absent from the JSON, so callers must check every level before walking down, for
 * example before calling getUser().getEaseMobId().
 */
package com.renrevik.business.main.base.bean;

import java.util.List;

/**
 * 可切换的商户列表：按一级类目分组，每组下是商户
 */
public class MerchantListBean extends BaseResponse<List<MerchantListBean.ContentDTO>> {
    /**
     * One group per first-level category.
     */
    public static class ContentDTO {
        private String firstCategoryName;           // 一级类目名称
        /**
         * This is null or empty when the category has no merchants.
         */
        private List<MerchantListDTO> merchantList; // 该类目下的商户

        public String getFirstCategoryName() {
            return firstCategoryName;
        }

        public void setFirstCategoryName(String firstCategoryName) {
            this.firstCategoryName = firstCategoryName;
        }

        public List<MerchantListDTO> getMerchantList() {
            return merchantList;
        }

        public void setMerchantList(List<MerchantListDTO> merchantList) {
            this.merchantList = merchantList;
        }

        public static class MerchantListDTO {
            private String merchantCode;        // 商户编号
            private String merchantName;        // 商户名称
            private String secondCategoryName;  // 二级类目名称
            private String shopLogo;            // 店铺logo（相对路径）
            /**
             * A missing key reads as 0, which matches status 0 (not yet submitted) rather than
             * marking the value as unknown.
             */
            private int approveStatus;          // 审核状态：0-待提交；1-待审核；2-审核通过；3-审核拒绝；4-冻结
            /**
             * This is null when the key is absent, so check it before reading the IM account.
             */
            private UserDTO user;               // 商户客服账号

            public String getMerchantCode() {
                return merchantCode;
            }

            public void setMerchantCode(String merchantCode) {
                this.merchantCode = merchantCode;
            }

            public String getMerchantName() {
                return merchantName;
            }

            public void setMerchantName(String merchantName) {
                this.merchantName = merchantName;
            }

            public String getSecondCategoryName() {
                return secondCategoryName;
            }

            public void setSecondCategoryName(String secondCategoryName) {
                this.secondCategoryName = secondCategoryName;
            }

            public String getShopLogo() {
                return shopLogo;
            }

            public void setShopLogo(String shopLogo) {
                this.shopLogo = shopLogo;
            }

            public int getApproveStatus() {
                return approveStatus;
            }

            public void setApproveStatus(int approveStatus) {
                this.approveStatus = approveStatus;
            }

            public UserDTO getUser() {
                return user;
            }

            public void setUser(UserDTO user) {
                this.user = user;
            }

            public static class UserDTO {
                /**
                 * Only 1 means a customer-service account exists; a missing key reads as 0.
                 */
                private int hasCustomerService; // 是否有客服：1-有
                private String easeMobId;       // 环信账号
                private String easeMobPwd;      // 环信密码

                public int getHasCustomerService() {
                    return hasCustomerService;
                }

                public void setHasCustomerService(int hasCustomerService) {
                    this.hasCustomerService = hasCustomerService;
                }

                public String getEaseMobId() {
                    return easeMobId;
                }

                public void setEaseMobId(String easeMobId) {
                    this.easeMobId = easeMobId;
                }

                public String getEaseMobPwd() {
                    return easeMobPwd;
                }

                public void setEaseMobPwd(String easeMobPwd) {
                    this.easeMobPwd = easeMobPwd;
                }
            }
        }
    }
}
