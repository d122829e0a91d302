/*
 * Holds one online staff entry parsed from the server's JSON, with the JSON key names kept as
 * constants so the parser and the model agree.
 */
package com.talberel.service.module.im;

public class ImItem {

    /**
     * Key names read by ImActivity.requestData when it parses each entry of the online staff
     * array.
     */
    public static final String KEY_URL_ACCOUNT = "account";
    public static final String KEY_URL_HEADIMGURL = "headImgUrl";
    public static final String KEY_URL_SERVICELEVEL = "serviceLevel";
    public static final String KEY_URL_WAITNUMBER = "waitNumber";
    public static final String KEY_URL_BASEPATH = "basePath";
    public static final String KEY_URL_SERVICENUMBER = "serviceNumber";
    public static final String KEY_URL_HOST = "host";
    public static final String KEY_URL_RECEIVER = "receiver";

    public static final String RETURN_SUCCESS = "ok";
    public static final String RETURN_OFFLINE = "offline";
    public static final String RETURN_ALREADY_IN_QUEUE = "already in queue";
    public static final String RETURN_PARAMETER_ERROR = "parameter_error";

    private String mServiceIcon;//head image url
    private String mServiceNumber;//staff account
    /**
     * Parsed from the serviceLevel string and shown as the row's star rating.
     */
    private float mServiceRank;
    /**
     * Set from waitNumber; the adapter raises 0 to 1 when it draws the row.
     */
    private int mWaitUserNum;
    /**
     * URL prefix joined with mServiceIcon to form the head image address.
     */
    private String mBasePath;
    /**
     * Filled from the "serviceNumber" key and compared with the chosen service-type id when the
     * list is filtered.
     */
    private String mServiceType;

    public String getBasePath() {
        return mBasePath;
    }

    public void setBasePath(String mBasePath) {
        this.mBasePath = mBasePath;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public void setServiceType(String mServiceType) {
        this.mServiceType = mServiceType;
    }

    /**
     * Returns mServiceNumber, which holds the staff account, not the service type.
     */
    public String getAccount() {
        return mServiceNumber;
    }

    public void setAccount(String account) {
        this.mServiceNumber = account;
    }

    public float getServiceRank() {
        return mServiceRank;
    }

    public void setServiceRank(float mServiceRank) {
        this.mServiceRank = mServiceRank;
    }

    public String getServiceIcon() {
        return mServiceIcon;
    }

    public void setServiceIcon(String mServiceIcon) {
        this.mServiceIcon = mServiceIcon;
    }

    public int getWaitUserNum() {
        return mWaitUserNum;
    }

    public void setWaitUserNum(int mWaitUserNum) {
        this.mWaitUserNum = mWaitUserNum;
    }

}
