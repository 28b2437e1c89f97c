/*
 * Mutable bean of strings filled through setters, with no checks, so any field may be null.
 * OrderManager builds one holding only uid and cpOrderId when it reports an order that was paid
 * while the game was closed.
 */
package com.fenmetix.libsupersdk.model;

/**
 * The game's pay request.
 */
public class SSDKPayInfo {
    private String uid;
    private String roleGrade;
    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * The amount is kept as text, so this class does no numeric parsing or rounding.
     */
    private String amount;
    private String currency;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleGrade() {
        return roleGrade;
    }

    public void setRoleGrade(String roleGrade) {
        this.roleGrade = roleGrade;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
