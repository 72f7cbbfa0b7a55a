// Stand-in for Facebook Account Kit's PhoneNumber (sign-in service; no sign-in here): a verified
// phone number as country code and national number.
package com.facebook.accountkit;

public class PhoneNumber {

    private final String countryCode;
    private final String phoneNumber;
    private final String countryCodeIso;

    PhoneNumber(String countryCode, String phoneNumber, String countryCodeIso) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.countryCodeIso = countryCodeIso;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCodeIso() {
        return countryCodeIso;
    }

    public String getRawPhoneNumber() {
        return countryCode + phoneNumber;
    }

    @Override
    public String toString() {
        return "+" + getRawPhoneNumber();
    }
}
