/*
 * Carries one purchasable package, its validity in days and its charge, both kept as strings, so a
 * list of them can travel inside a Bundle or Parcel. The parcel constructor must read the fields
 * in the same order that writeToParcel writes them.
 */
package com.renvenor.app.ajuranumber;

import android.os.Parcel;
import android.os.Parcelable;

public class AjuraGlobalNumberPackage implements Parcelable {
    private String daysValid;
    private String charge;
    public String getCharge(){
        return charge;
    }

    public String getDaysValid(){
        return daysValid;
    }

    public void setCharge(String charge){
        this.charge = charge;
    }

    public void setDaysValid(String daysValid){
        this.daysValid = daysValid;
    }

    public static final Creator<AjuraGlobalNumberPackage> CREATOR
            =
            new Creator<AjuraGlobalNumberPackage>() {
                public AjuraGlobalNumberPackage createFromParcel(Parcel in) {
                    return new AjuraGlobalNumberPackage(in);
                }
                public AjuraGlobalNumberPackage[] newArray(int size) {
                    return new AjuraGlobalNumberPackage[size];
                }
            };

    /**
     * Reads daysValid before charge, mirroring writeToParcel; reordering either side swaps the two
     * values.
     */
    private AjuraGlobalNumberPackage(Parcel in) {
        daysValid = in.readString();
        charge = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public AjuraGlobalNumberPackage(String daysValid, String charge){
        this.daysValid = daysValid;
        this.charge = charge;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(daysValid);
        dest.writeString(charge);
    }

}
