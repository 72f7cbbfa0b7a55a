/*
 * Holds one family-sharing member: phone number, permission ids, relation code, activation time
 * and status. It is passed between screens as a Parcelable; writeToParcel() and the Parcel
 * constructor read and write the five fields in the same fixed order.
 */
package com.renvenor.app.familysharing;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyMemberModel implements Parcelable {

    private String memberNumber;
    private int[] permissionList;
    private long activationTime;
    private int relation;
    private int status;

    /**
     * Leaves activationTime and status at 0.
     */
    public FamilyMemberModel(String memberNumber, int[] permissionList, int relation) {
        this.memberNumber = memberNumber;
        this.permissionList = permissionList;
        this.relation = relation;
    }

    public FamilyMemberModel(String childMemberNumber, int[] permissionList, long activationTime, int relation, int status) {
        this.memberNumber = childMemberNumber;
        this.permissionList = permissionList;
        this.activationTime = activationTime;
        this.relation = relation;
        this.status = status;
    }

    /**
     * Must read fields in exactly the order writeToParcel() writes them; otherwise values land in
     * the wrong fields.
     */
    protected FamilyMemberModel(Parcel in) {
        memberNumber = in.readString();
        permissionList = in.createIntArray();
        activationTime = in.readLong();
        relation = in.readInt();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getActivationTime() {
        return activationTime;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public int[] getPermissionList() {
        return permissionList;
    }

    public int getRelation() {
        return relation;
    }

    public int getStatus() {
        return status;
    }

    public void setActivationTime(long activationTime) {
        this.activationTime = activationTime;
    }

    /**
     * Sets memberNumber, the field read by getMemberNumber().
     */
    public void setChildNumber(String childMemberNumber) {
        this.memberNumber = childMemberNumber;
    }

    public void setPermissionList(int[] permissionList) {
        this.permissionList = permissionList;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel, for example when read from
     * Bundle.getParcelableArrayList.
     */
    public static final Creator<FamilyMemberModel> CREATOR = new Creator<FamilyMemberModel>() {
        @Override
        public FamilyMemberModel createFromParcel(Parcel in) {
            return new FamilyMemberModel(in);
        }

        @Override
        public FamilyMemberModel[] newArray(int size) {
            return new FamilyMemberModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(memberNumber);
        parcel.writeIntArray(permissionList);
        parcel.writeLong(activationTime);
        parcel.writeInt(relation);
        parcel.writeInt(status);
    }
}
