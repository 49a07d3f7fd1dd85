/*
 * Holds the parsed reply to a ticket purchase. Gson fills its message text and the nested
 * sellTicket object from the matching JSON keys.
 */
package com.norrador.ggtalk.lottery.models.buy_ticket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BuyTicketResponse {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("sellTicket")
    @Expose
    private SellTicket sellTicket;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SellTicket getSellTicket() {
        return sellTicket;
    }

    public void setSellTicket(SellTicket sellTicket) {
        this.sellTicket = sellTicket;
    }

    @Override
    public String toString() {
        // The nested sellTicket is printed through its own toString, and a null message prints as
        // the text null.
        return "BuyTicketResponse{" +
                "message='" + message + '\'' +
                ", sellTicket=" + sellTicket +
                '}';
    }
}
