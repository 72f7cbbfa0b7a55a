/*
 * A Parcelable value object for one roaming package. It has six attributes fixed at construction,
 * plus a mutable purchased flag and activation and expiration timestamps. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so the two methods must always
 * change together. CREATOR is the entry point Android uses to rebuild instances from a Parcel.
 */
package com.renvenor.app.roamingpackage;

import android.os.Parcel;
import android.os.Parcelable;

public class RoamingPackageModel implements Parcelable {

    /**
     * Android requires this static field to unparcel instances; newArray supplies typed arrays
     * when a whole array of packages is unparcelled.
     */
    public static final Creator<RoamingPackageModel> CREATOR = new Creator<RoamingPackageModel>() {
        @Override
        public RoamingPackageModel createFromParcel(Parcel in) {
            return new RoamingPackageModel(in);
        }

        @Override
        public RoamingPackageModel[] newArray(int size) {
            return new RoamingPackageModel[size];
        }
    };
    private final long packId;
    private final String countryISO;
    private final int talkTime;
    private final float buyingPrice;
    private final int validity;
    private final int type;
    private boolean isPurchased;
    private long activationDate;
    private long expirationDate;

    /**
     * Instances built here start unpurchased with activation and expiration dates of 0 until the
     * setters are called.
     */
    public RoamingPackageModel(long packId, String countryISO, int talkTime, float buyingPrice, int validity, int type) {
        this.packId = packId;
        this.countryISO = countryISO;
        this.talkTime = talkTime;
        this.buyingPrice = buyingPrice;
        this.validity = validity;
        this.type = type;
    }

    /**
     * Reads must mirror writeToParcel field by field; adding, removing or reordering a field in
     * only one of them shifts every later read onto the wrong bytes.
     */
    private RoamingPackageModel(Parcel in) {
        packId = in.readLong();
        countryISO = in.readString();
        talkTime = in.readInt();
        buyingPrice = in.readFloat();
        validity = in.readInt();
        type = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false; any value other than 1 reads
        // back as false.
        isPurchased = in.readInt() == 1;
        activationDate = in.readLong();
        expirationDate = in.readLong();
    }

    public long getActivationDate() {
        return activationDate;
    }

    public float getBuyingPrice() {
        return buyingPrice;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getPackId() {
        return packId;
    }

    public int getTalkTime() {
        return talkTime;
    }

    public int getType() {
        return type;
    }

    public int getValidity() {
        return validity;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(packId);
        dest.writeString(countryISO);
        dest.writeInt(talkTime);
        dest.writeFloat(buyingPrice);
        dest.writeInt(validity);
        dest.writeInt(type);
        dest.writeInt(isPurchased ? 1 : 0);
        dest.writeLong(activationDate);
        dest.writeLong(expirationDate);
    }

    public void setActivationDate(long activationDate)
    {
        this.activationDate = activationDate;
    }

    public void setExpirationDate(long expirationDate)
    {
        this.expirationDate = expirationDate;
    }
}
