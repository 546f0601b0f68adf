/*
 * Holds one invoice application from the invoice claim list: its id, the task it belongs to, the
 * invoice type title and the amount, kept as text.
 */
package com.soldario.entity;

/**
 * 开票申请（invoice-claim-list 的 data）
 */
public class Invoice {

    private String invoiceClaimId;
    private String taskName;
    private String invoiceTypeTitle;// 发票类型
    private String claimMoney;// 开具金额

    public String getInvoiceClaimId() {
        return invoiceClaimId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getInvoiceTypeTitle() {
        return invoiceTypeTitle;
    }

    public String getClaimMoney() {
        return claimMoney;
    }
}
