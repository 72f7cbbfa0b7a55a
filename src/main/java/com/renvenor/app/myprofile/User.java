package com.renvenor.app.myprofile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The registered user's SIP account and profile, handed to RegisterService as a Parcelable.
 */
public class User implements Parcelable {
    private String userId;
    private String password;
    private String server;
    private float balance;
    private String countryIso;
    private String displayName;
    private String email;
    private String dateOfBirth;

    public User(String userId, String password, String server) {
        this.userId = userId;
        this.password = password;
        this.server = server;
    }

    public User(String userId, String password, String server, float balance, String countryIso) {
        this(userId, password, server);
        this.balance = balance;
        this.countryIso = countryIso;
    }

    protected User(Parcel in) {
        userId = in.readString();
        password = in.readString();
        server = in.readString();
        balance = in.readFloat();
        countryIso = in.readString();
        displayName = in.readString();
        email = in.readString();
        dateOfBirth = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(password);
        dest.writeString(server);
        dest.writeFloat(balance);
        dest.writeString(countryIso);
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeString(dateOfBirth);
    }
}
