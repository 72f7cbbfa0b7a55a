/*
 * Holds one balance transfer (recipient number, amount, direction, remark, result status,
 * transaction id and time) and lets Android pass it between components as a Parcelable. The
 * recipient and amount are fixed at construction, while the other fields are filled in later
 * through setters or read back from a Parcel. Writing and reading a Parcel must handle the fields
 * in the same order.
 */
package com.renvenor.app.balancetransfer;

import android.os.Parcel;
import android.os.Parcelable;

public class BalanceTransferModel implements Parcelable {

    /**
     * Direction codes stored in type; the history adapter compares type against these to choose
     * icon, label and the repeat link.
     */
    public static final int TYPE_SENT = 1;
    public static final int TYPE_RECEIVED = 2;

    /**
     * The history adapter hides its failure label only when status equals STATUS_SUCCESS, so any
     * other value displays as failed.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 0;
    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields in writeToParcel's
     * order.
     */
    public static final Creator<BalanceTransferModel> CREATOR = new Creator<BalanceTransferModel>() {
        public BalanceTransferModel createFromParcel(Parcel parcel) {
            return new BalanceTransferModel(parcel);
        }

        public BalanceTransferModel[] newArray(int size) {
            return new BalanceTransferModel[size];
        }
    };
    /**
     * A model built with the two-argument constructor keeps type 0, status 0 (the STATUS_FAIL
     * value), time 0 and null remark and transaction id until the setters run.
     */
    private final String toNumber;
    private final float amount;
    private int type;
    private String remark;
    private int status;
    private String transactionId;
    private long time;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every later value into the wrong field.
     */
    public BalanceTransferModel(Parcel parcel) {
        this.toNumber = parcel.readString();
        this.amount = parcel.readFloat();
        this.type = parcel.readInt();
        this.remark = parcel.readString();
        this.status = parcel.readInt();
        this.transactionId = parcel.readString();
        this.time = parcel.readLong();
    }

    public BalanceTransferModel(String toNumber, float amount) {
        this.toNumber = toNumber;
        this.amount = amount;
    }

    public int describeContents() {
        return 0;
    }

    public float getAmount() {
        return this.amount;
    }

    public String getRemark() {
        return this.remark;
    }

    public int getStatus() {
        return this.status;
    }

    public long getTime() {
        return this.time;
    }

    public String getToNumber() {
        return this.toNumber;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public int getType() {
        return this.type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Seven values in a fixed order, which the Parcel constructor mirrors; null strings are
     * written as null and come back as null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.toNumber);
        parcel.writeFloat(this.amount);
        parcel.writeInt(this.type);
        parcel.writeString(this.remark);
        parcel.writeInt(this.status);
        parcel.writeString(this.transactionId);
        parcel.writeLong(this.time);
    }
}
