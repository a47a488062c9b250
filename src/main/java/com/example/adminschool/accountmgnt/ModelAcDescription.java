package com.example.adminschool.accountmgnt;

/**
 * One journal row: the account's alias and description, the row's narration and its debit and
 * credit amounts.
 */
public class ModelAcDescription {
    /**
     * Debit and credit are strings as given and are never parsed here, so a caller must convert
     * them before doing any arithmetic.
     */
    private String alias, description, narration, debit, credit;

    public ModelAcDescription(String alias, String description, String narration, String debit, String credit) {
        this.alias = alias;
        this.description = description;
        this.narration = narration;
        this.debit = debit;
        this.credit = credit;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    public String getNarration() {
        return narration;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }
}
