/*
 * Gson wrapper for the data array of call-rate entries; getData returns null when the key is
 * missing and an empty list for [].
 */
package com.norrador.ggtalk.keypad.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NumberWithISOWiseCallRateResponse {

    @SerializedName("data")
    private List<NumberWithISOWiseCallRate> mData;

    public List<NumberWithISOWiseCallRate> getData() {
        return mData;
    }

    public void setData(List<NumberWithISOWiseCallRate> data) {
        mData = data;
    }

    @Override
    public String toString() {
        return "NumberWithISOWiseCallRateResponse{" +
                "mData=" + mData +
                '}';
    }
}
