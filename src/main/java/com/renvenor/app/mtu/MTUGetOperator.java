/*
 * Holds one operator-lookup result: the operator ID, the name, the currency and a map from top-up
 * amount to cost. The fragment gets it from JSONReader.getMTUOperator and copies each field into
 * its own state.
 */
package com.renvenor.app.mtu;

import java.util.HashMap;

public class MTUGetOperator {

    String operatorId;
    String operatorName;
    String currency;
    /**
     * Keys are top-up amounts and values are their costs. The getter returns this same map object,
     * and the fragment stores it directly.
     */
    HashMap<Integer, Float> priceMap;

    public MTUGetOperator(String operatorId, String operatorName, String currency, HashMap<Integer, Float> priceMap) {
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.currency = currency;
        this.priceMap = priceMap;
    }


    public String getCurrency() {
        return currency;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public HashMap<Integer, Float> getPriceMap() {
        return priceMap;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPriceMap(HashMap<Integer, Float> priceMap) {
        this.priceMap = priceMap;
    }
}
