/*
 * Wraps the workbench's goods counts (passed review, refused and draft) as the typed content of a
 * BaseResponse. Each count is held as a plain string with a getter and setter pair, and nothing
 * here checks or converts it.
 */
package com.renrevik.business.main.home;

import com.renrevik.business.main.base.bean.BaseResponse;

// 工作台商品数量
public class GoodsCountBean extends BaseResponse<GoodsCountBean.ContentDTO> {
    /**
     * 数量直接 setText，所以是字符串（int 会被当成资源id）
     */
    public static class ContentDTO {
        private String auditPassCount;      // 审核通过
        private String auditRefuseCount;    // 审核拒绝
        private String draftCount;          // 草稿

        public String getAuditPassCount() {
            return auditPassCount;
        }

        public void setAuditPassCount(String auditPassCount) {
            this.auditPassCount = auditPassCount;
        }

        public String getAuditRefuseCount() {
            return auditRefuseCount;
        }

        public void setAuditRefuseCount(String auditRefuseCount) {
            this.auditRefuseCount = auditRefuseCount;
        }

        public String getDraftCount() {
            return draftCount;
        }

        public void setDraftCount(String draftCount) {
            this.draftCount = draftCount;
        }
    }
}
