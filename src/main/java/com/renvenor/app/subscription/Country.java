package com.renvenor.app.subscription;

/**
 * A country of the country list: name, ISO code, dialling code and whether DIDs are available
 * there (didStatus 1) or not (0).
 */
public class Country {
    private int id;
    private String countryName;
    private String isoCode;
    private String countryCode;
    private int didStatus;

    public Country() {
    }

    public Country(String countryName) {
        this.countryName = countryName;
    }

    public Country(int id, String countryName, String isoCode, String countryCode) {
        this.id = id;
        this.countryName = countryName;
        this.isoCode = isoCode;
        this.countryCode = countryCode;
    }

    public Country(String countryName, String isoCode, String countryCode, int didStatus) {
        this.countryName = countryName;
        this.isoCode = isoCode;
        this.countryCode = countryCode;
        this.didStatus = didStatus;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getDidStatus() {
        return didStatus;
    }
}
