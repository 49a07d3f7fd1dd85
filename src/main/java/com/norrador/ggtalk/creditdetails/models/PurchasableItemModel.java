package com.norrador.ggtalk.creditdetails.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one credit pack of the pack list. Serializable, as the list is kept in prefs; the
 * price is replaced by the store's price.
 */
public class PurchasableItemModel implements Serializable {

    @SerializedName("sku")
    @Expose
    private String sku;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("base_credit")
    @Expose
    private Integer baseCredit;
    @SerializedName("bonus_credit")
    @Expose
    private Integer bonusCredit;

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public Integer getBaseCredit() {
        return baseCredit;
    }

    public Integer getBonusCredit() {
        return bonusCredit;
    }
}
