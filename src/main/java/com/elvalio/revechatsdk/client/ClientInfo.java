/*
 * Stores the account id and package id on one shared enum constant; both stay null until set.
 */
package com.elvalio.revechatsdk.client;

public enum ClientInfo {
    INSTANCE;

    String accountId;
    String packageId;

    public String getAccountId() {
        return accountId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
