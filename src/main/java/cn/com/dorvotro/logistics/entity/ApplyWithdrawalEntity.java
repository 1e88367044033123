/*
 * Carries one withdrawal application as a mutable bean, where each field has a matching getter and
 * setter that read or write it with no checks or conversion. Amounts, dates and times are held as
 * strings, so parsing and formatting are left to callers. The status is the one int field and
 * reads as 0 until it is set. Instances can go through Java serialization because the class
 * implements Serializable.
 */
package cn.com.dorvotro.logistics.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure. Adding, removing or retyping a member changes that id, and instances serialized
 * before the change then fail to load.
 */
public class ApplyWithdrawalEntity implements Serializable {

    /**
     * Fields have package access, so code in this package can read or write them directly without
     * the accessors. String fields that are never set are null, not empty.
     */
    String actualLoanAmount;
    String applyCreditId;
    String applyWithdrawalId;
    /**
     * Status is the sole int field and starts at 0, so a fresh bean cannot be told apart from one
     * whose status was explicitly set to 0.
     */
    int applyWithdrawalStatus;
    String applyWithdrawalTime;
    String auditDate;
    String bankAccountName;
    String bankAccountNumber;
    String bankName;
    String contractCode;
    String contractPath;
    String contractType;
    String delFlag;
    String driverId;
    String failReason;
    String financialOrgId;
    String financialOrgName;
    String idCardNumber;
    String loanDate;
    String phoneNumber;
    String productCode;
    String productId;
    String productName;
    String tenantId;
    String tenantName;
    String userId;
    String userName;
    /**
     * Both withdrawalAmount and actualLoanAmount are kept as strings and stored exactly as given.
     * Comparing them or doing arithmetic needs parsing by the caller, which fails on null or
     * non-numeric text.
     */
    String withdrawalAmount;

    /**
     * Getters return the stored reference or value as is, so a string field that was never set
     * returns null.
     */
    public String getActualLoanAmount() {
        return actualLoanAmount;
    }

    public String getApplyCreditId() {
        return applyCreditId;
    }

    public String getApplyWithdrawalId() {
        return applyWithdrawalId;
    }

    public int getApplyWithdrawalStatus() {
        return applyWithdrawalStatus;
    }

    public String getApplyWithdrawalTime() {
        return applyWithdrawalTime;
    }

    public String getAuditDate() {
        return auditDate;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getContractCode() {
        return contractCode;
    }

    public String getContractPath() {
        return contractPath;
    }

    public String getContractType() {
        return contractType;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getFinancialOrgId() {
        return financialOrgId;
    }

    public String getFinancialOrgName() {
        return financialOrgName;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWithdrawalAmount() {
        return withdrawalAmount;
    }

    /**
     * Setters overwrite without validation, so null and empty strings are stored unchanged. Each
     * parameter shadows its field, which is why this. is used.
     */
    public void setActualLoanAmount(String actualLoanAmount) {
        this.actualLoanAmount = actualLoanAmount;
    }

    public void setApplyCreditId(String applyCreditId) {
        this.applyCreditId = applyCreditId;
    }

    public void setApplyWithdrawalId(String applyWithdrawalId) {
        this.applyWithdrawalId = applyWithdrawalId;
    }

    /**
     * Accepts any int, including negative values, because no range of status codes is enforced
     * here.
     */
    public void setApplyWithdrawalStatus(int applyWithdrawalStatus) {
        this.applyWithdrawalStatus = applyWithdrawalStatus;
    }

    public void setApplyWithdrawalTime(String applyWithdrawalTime) {
        this.applyWithdrawalTime = applyWithdrawalTime;
    }

    public void setAuditDate(String auditDate) {
        this.auditDate = auditDate;
    }

    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public void setContractPath(String contractPath) {
        this.contractPath = contractPath;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setFinancialOrgId(String financialOrgId) {
        this.financialOrgId = financialOrgId;
    }

    public void setFinancialOrgName(String financialOrgName) {
        this.financialOrgName = financialOrgName;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * As with every other setter, a later call replaces the earlier value and no previous value is
     * kept.
     */
    public void setWithdrawalAmount(String withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }
}
