/*
 * Carries the values the server returns when a subscription is completed: balance, call-through
 * numbers, roaming data, a schedule list, switch details and user profile fields. The constructor
 * sets only the switch detail, roaming availability, balance and password. The other thirteen
 * fields stay at their Java defaults (null, 0 or false) until their setters run. The list getters
 * hand back the stored list objects themselves, so a caller that changes them changes this
 * holder's data too.
 */
package com.renvenor.app.subscription;

import com.renvenor.app.ajuranumber.AjuraNumberModel;
import com.renvenor.app.roaming.RoamingModel;

import java.util.ArrayList;

/**
 * response from server to completion of subscription
 */
public class ResponseAccountCreate
{
    /**
     * Null until setAjuraNoModelList is called, since the constructor does not set it; callers
     * iterating it should expect null.
     */
    private ArrayList<AjuraNumberModel> ajuraNoModelList;
    private float balance;
    private String callThroughDid;
    private String callThroughDidRoaming;
    private boolean isDefaultImage;
    private String referralCode;
    private boolean roamingAvailability;
    /**
     * Roaming cost is held as text, unlike the float balance, so any arithmetic on it needs
     * parsing first.
     */
    private String roamingCost;
    private RoamingModel roamingModel;
    /**
     * Stays null unless setScheduleList is called; the stored list is shared with whoever passed
     * it in.
     */
    private ArrayList<Long> scheduleList;
    private SwitchDetail switchDetail;
    private String userPassword;
    private int uniqueImei;
    private String userBirthdate;
    private String userEmail;
    private String userName;
    private int userType;

    /**
     * Takes just these four values; an instance made this way reports null strings, null lists,
     * zero numbers and false for isDefaultImage until the matching setters are used.
     */
    public ResponseAccountCreate(SwitchDetail switchDetail, boolean roamingAvailability, float balance, String userPassword)
    {
        this.switchDetail = switchDetail;
        this.roamingAvailability = roamingAvailability;
        this.balance = balance;
        this.userPassword = userPassword;
    }

    public ArrayList<AjuraNumberModel> getAjuraNoModelList()
    {
        return ajuraNoModelList;
    }

    public void setAjuraNoModelList(ArrayList<AjuraNumberModel> ajuraNoModelList)
    {
        this.ajuraNoModelList = ajuraNoModelList;
    }

    public float getBalance()
    {
        return balance;
    }

    public void setBalance(float balance)
    {
        this.balance = balance;
    }

    public String getCallThroughDid()
    {
        return callThroughDid;
    }

    public void setCallThroughDid(String callThroughDid)
    {
        this.callThroughDid = callThroughDid;
    }

    public String getCallThroughDidRoaming()
    {
        return callThroughDidRoaming;
    }

    public void setCallThroughDidRoaming(String callThroughDidRoaming)
    {
        this.callThroughDidRoaming = callThroughDidRoaming;
    }

    public String getReferralCode()
    {
        return referralCode;
    }

    public void setReferralCode(String referralCode)
    {
        this.referralCode = referralCode;
    }

    public RoamingModel getRoamingModel()
    {
        return roamingModel;
    }

    public void setRoamingModel(RoamingModel roamingModel)
    {
        this.roamingModel = roamingModel;
    }

    public ArrayList<Long> getScheduleList()
    {
        return scheduleList;
    }

    public void setScheduleList(ArrayList<Long> scheduleList)
    {
        this.scheduleList = scheduleList;
    }

    public SwitchDetail getSwitchDetail()
    {
        return switchDetail;
    }

    public void setSwitchDetail(SwitchDetail switchDetail)
    {
        this.switchDetail = switchDetail;
    }

    public int getUniqueImei()
    {
        return uniqueImei;
    }

    public void setUniqueImei(int uniqueImei)
    {
        this.uniqueImei = uniqueImei;
    }

    public String getUserBirthdate()
    {
        return userBirthdate;
    }

    public void setUserBirthdate(String userBirthdate)
    {
        this.userBirthdate = userBirthdate;
    }

    public String getUserEmail()
    {
        return userEmail;
    }

    public void setUserEmail(String userEmail)
    {
        this.userEmail = userEmail;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public void setUserPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }

    public int getUserType()
    {
        return userType;
    }

    public void setUserType(int userType)
    {
        this.userType = userType;
    }

    public boolean isDefaultImage()
    {
        return isDefaultImage;
    }

    /**
     * The setter is named setIsDefaultImage while the getter is isDefaultImage, so anything
     * matching accessors by name must handle both forms.
     */
    public void setIsDefaultImage(boolean isDefaultImage)
    {
        this.isDefaultImage = isDefaultImage;
    }

    public boolean isRoamingAvailability()
    {
        return roamingAvailability;
    }

    public void setRoamingAvailability(boolean roamingAvailability)
    {
        this.roamingAvailability = roamingAvailability;
    }

    public String getRoamingCost()
    {
        return roamingCost;
    }

    public void setRoamingCost(String roamingCost)
    {
        this.roamingCost = roamingCost;
    }
}
