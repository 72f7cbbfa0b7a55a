/*
 * Holds one country's roaming rate entry as strings: the name, ISO code, type and three rate
 * values. The fragment fills these with numberFormat output, and updatingDatabase reads them back
 * to write provider rows keyed by ISO code.
 */
package com.renvenor.app.checkrates;

/**
 * This is a roaming rates model which holds the roaming rates details of the country
 **/

public class RoamingRatesModel {

    private  String type;
    private  String normalRate;
    private  String ajuraRate;
    private  String costSaved;
    private  String countryIso;
    private  String countryName;

    /**
     * The arguments run name, type, normal rate, ajura rate, cost saved, ISO code, which is not
     * the order the fields are declared in, so callers must match this positional order.
     */
    public RoamingRatesModel(String cName, String type, String normalRate, String ajuraRate, String costSaved, String cIso) {
        this.countryName = cName;
        this.type = type;
        this.normalRate = normalRate;
        this.ajuraRate = ajuraRate;
        this.costSaved = costSaved;
        this.countryIso = cIso;
    }

    public String getAjuraRate() {
        return ajuraRate;
    }

    public String getCostSaved() {
        return costSaved;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getNormalRate() {
        return normalRate;
    }

    public String getType() {
        return type;
    }

    public void setAjuraRate(String ajuraRate) {
        this.ajuraRate = ajuraRate;
    }

    public void setCostSaved(String costSaved) {
        this.costSaved = costSaved;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setNormalRate(String normalRate) {
        this.normalRate = normalRate;
    }

    public void setType(String type) {
        this.type = type;
    }

}
