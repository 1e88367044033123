/*
 * Holds one financial product, read-only through getters, with amounts in fen.
 */
package cn.com.dorvotro.logistics.entity;

/**
 * 金融产品（lfs app/lfsfin/financialProduct/list 的一行）；金额为分
 */
public class FinanProductEntity {
    private String productId;
    private String productName;
    private String financialOrgId;
    /**
     * A string of fen; divide by 100 for yuan.
     */
    private String maxCreditLine;
    /**
     * A long rather than a string, so a missing value reads as 0, not null.
     */
    private long miniWithdrawalAmount;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getFinancialOrgId() {
        return financialOrgId;
    }

    public String getMaxCreditLine() {
        return maxCreditLine;
    }

    public long getMiniWithdrawalAmount() {
        return miniWithdrawalAmount;
    }
}
