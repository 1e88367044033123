/*
 * Holds one credit application. The fields have getters but no setters, so they are filled only by
 * reflection-based mapping.
 */
package cn.com.dorvotro.logistics.entity;

/**
 * 授信申请（lfs app/lfsfin/applyCredit/list 的一行）；金额为分
 * 状态：0未申请，1、2审核中，3已通过，4未通过，6追加审核，7已失效
 */
public class FinApplyCreditEntity {
    private String applyCreditId;
    private String productId;
    private String applyCreditStatus;
    /**
     * Credit lines are strings in fen: "150000" is 1500.00 yuan.
     */
    private String approveCreditLine;
    private String availableCreditLine;
    /**
     * Presumably set only when the application was rejected; otherwise it may be null.
     */
    private String failReason;

    public String getApplyCreditId() {
        return applyCreditId;
    }

    public String getProductId() {
        return productId;
    }

    public String getApplyCreditStatus() {
        return applyCreditStatus;
    }

    public String getApproveCreditLine() {
        return approveCreditLine;
    }

    public String getAvailableCreditLine() {
        return availableCreditLine;
    }

    public String getFailReason() {
        return failReason;
    }
}
