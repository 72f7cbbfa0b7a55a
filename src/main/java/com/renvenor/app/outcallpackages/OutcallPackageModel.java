package com.renvenor.app.outcallpackages;

/**
 * An out-call package as JSONReader.getOutPackages reads it. Dates are epoch milliseconds and the
 * validity is in days.
 */
public class OutcallPackageModel {
    private long packId;
    private String packName;
    private String countryISO;
    private int validity;
    private float buyingPrice;
    private long activationDate;
    private long expirationDate;
    private boolean isAutoRenewOn;
    private String discount;
    private int talkTimeRemaining;
    private boolean displayAutoRenewable;
    private boolean unlimited;

    public OutcallPackageModel(long packId, String packName, String countryISO, int validity, float buyingPrice) {
        this.packId = packId;
        this.packName = packName;
        this.countryISO = countryISO;
        this.validity = validity;
        this.buyingPrice = buyingPrice;
    }

    public long getPackId() {
        return packId;
    }

    public String getPackName() {
        return packName;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getValidity() {
        return validity;
    }

    public float getBuyingPrice() {
        return buyingPrice;
    }

    public void setActivationDate(long activationDate) {
        this.activationDate = activationDate;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isAutoRenewOn() {
        return isAutoRenewOn;
    }

    public void setIsAutoRenewOn(boolean isAutoRenewOn) {
        this.isAutoRenewOn = isAutoRenewOn;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getTalkTimeRemaining() {
        return talkTimeRemaining;
    }

    public void setTalkTimeRemaining(int talkTimeRemaining) {
        this.talkTimeRemaining = talkTimeRemaining;
    }

    public boolean isDisplayAutoRenewable() {
        return displayAutoRenewable;
    }

    public void setDisplayAutoRenewable(boolean displayAutoRenewable) {
        this.displayAutoRenewable = displayAutoRenewable;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
}
