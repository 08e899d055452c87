package com.renrevik.business.main.home;

// 工作台商品数量
public class GoodsCountBean {

    private String msg;
    private boolean isSuccess;
    private ContentDTO content;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public ContentDTO getContent() {
        return content;
    }

    public void setContent(ContentDTO content) {
        this.content = content;
    }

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
