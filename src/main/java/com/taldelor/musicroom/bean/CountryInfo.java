/*
 * A country in the region picker that can also travel in a Parcel between components. Its three
 * strings are written and read in one fixed order, and getDisplayName shows the English name.
 */
package com.taldelor.musicroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 国家：英文名、国家码（查询省份用）、手机区号
 */
public class CountryInfo extends Region implements Parcelable {

    private String countryEn;
    private String code;
    private String mobilePrefix;

    public CountryInfo() {
    }

    /**
     * Keep the order identical to writeToParcel.
     */
    protected CountryInfo(Parcel in) {
        countryEn = in.readString();
        code = in.readString();
        mobilePrefix = in.readString();
    }

    public String getCountryEn() {
        return countryEn;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobilePrefix() {
        return mobilePrefix;
    }

    public void setMobilePrefix(String mobilePrefix) {
        this.mobilePrefix = mobilePrefix;
    }

    @Override
    public String getDisplayName() {
        return countryEn;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three strings are written; checked, held in Region, is left out, so a country
        // read back from a Parcel is unchecked.
        dest.writeString(countryEn);
        dest.writeString(code);
        dest.writeString(mobilePrefix);
    }

    /**
     * Android reads this static CREATOR when it rebuilds a CountryInfo from a Parcel, and it calls
     * the protected constructor.
     */
    public static final Creator<CountryInfo> CREATOR = new Creator<CountryInfo>() {
        @Override
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in);
        }

        @Override
        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };
}
