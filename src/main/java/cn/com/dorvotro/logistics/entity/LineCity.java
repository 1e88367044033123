/*
 * Departure city and district, mapped by Gson from FROM_CITY and FROM_DISTRICT; Serializable so it
 * can travel in an Intent.
 */
package cn.com.dorvotro.logistics.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 线路始发地（cdsline/findLineCity 的 startCityList 一项）
 */
public class LineCity implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("FROM_CITY")
    private String city = "";

    @SerializedName("FROM_DISTRICT")
    private String district = "";

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
