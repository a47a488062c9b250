/*
 * Holds one fee line of a claim bill as text: fee id, alias, fee head, month, amount, discount and
 * credit. Values are stored as given, with no parsing or checks. TableHelper compares them as
 * strings.
 */
package com.example.adminschool.billing.receipt_bill.claimbill;

public class ModelClaimbill {

    /**
     * Amounts are kept as strings, so placeholders such as "null" and "0.00" are told apart by
     * text comparison.
     */
    private String feeId, aliasName, feeHead, monthName, amount, discount, credit;

    /**
     * All seven parameters are Strings, so arguments passed in the wrong order still compile.
     */
    public ModelClaimbill(String feeId, String aliasName, String feeHead, String monthName, String amount, String discount, String credit){
        this.feeId = feeId;
        this.aliasName = aliasName;
        this.feeHead = feeHead;
        this.monthName = monthName;
        this.amount = amount;
        this.discount = discount;
        this.credit = credit;
    }

    /**
     * Gives Object's default text, the class name and hash, not the fee fields.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getAmount() {
        return amount;
    }

    public String getCredit() {
        return credit;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFeeHead() {
        return feeHead;
    }

    public String getFeeId() {
        return feeId;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setFeeHead(String feeHead) {
        this.feeHead = feeHead;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
