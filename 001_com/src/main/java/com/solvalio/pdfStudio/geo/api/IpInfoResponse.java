/*
 * Holds one IPinfo JSON reply: Gson fills each field from the key named in its SerializedName, and
 * any key missing from the reply leaves that field null.
 */
package com.solvalio.pdfStudio.geo.api;

import com.google.gson.annotations.SerializedName;

/**
 * POJO representing IPinfo.io response (anonymous access).
 */
public class IpInfoResponse {
    @SerializedName("ip")
    private String ip;
    
    @SerializedName("country")
    private String country;
    
    @SerializedName("city")
    private String city;
    
    @SerializedName("region")
    private String region;
    
    @SerializedName("timezone")
    private String timezone;
    
    public String getIp() {
        return ip;
    }
    
    /**
     * IpLocator reads only this value and hands it to its listeners.
     */
    public String getCountry() {
        return country;
    }
    
    public String getCity() {
        return city;
    }
    
    public String getRegion() {
        return region;
    }
    
    public String getTimezone() {
        return timezone;
    }
}
