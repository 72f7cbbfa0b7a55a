/*
 * Holds one saved profile (name, email, optional operator and birth date), which MyProfile stores
 * and reads back through AppSharedPreferences.
 */
package com.renvenor.app.myprofile;

public class ProfileModel {
    /**
     * Name and email are fixed at construction, and none of the fields has a setter.
     */
    private final String userName;
    private final String userEmail;
    private String userOperator;
    private String birthDate;

    /**
     * Used when operators are hidden; userOperator stays null.
     */
    public ProfileModel(String userName, String userEmail, String birthDateDif) {
        this.userName = userName;
        this.userEmail = userEmail;
        birthDate = birthDateDif;
    }

    public ProfileModel(String userName, String userEmail, String userOperator, String birthDateDif) {
        this.userName = userName;
        this.userEmail = userEmail;
        this.userOperator = userOperator;
        birthDate = birthDateDif;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserOperator() {
        return userOperator;
    }

    public String getBirthDate() {
        return birthDate;
    }
}
