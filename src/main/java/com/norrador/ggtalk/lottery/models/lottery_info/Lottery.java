/*
 * Holds one lottery as Gson reads it from JSON keys such as ticket_price and previous_winners.
 * LotteryActivityVM caches it into PrefManager one field at a time. DailyLotteryVM rebuilds an
 * instance from that cache but sets only the id, previous id, title, images and previous winners,
 * so the other fields keep their defaults there.
 */
package com.norrador.ggtalk.lottery.models.lottery_info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lottery {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Held as a float, and LotteryActivityVM caches it with saveAFloat under lottery_ticket_price.
     */
    @SerializedName("ticket_price")
    @Expose
    private float ticketPrice;
    @SerializedName("previous_lottery_id")
    @Expose
    private String previousLotteryId;
    /**
     * Kept as raw text until LotteryActivityVM parses it with the pattern yyyy-MM-dd HH:mm:ss and
     * caches the result as a long.
     */
    @SerializedName("end_time")
    @Expose
    private String endTime;
    /**
     * A ticket count that stays 0 when the JSON key is absent; it is cached under
     * lottery_ticket_count.
     */
    @SerializedName("user_ticket")
    @Expose
    private int userTicket;
    /**
     * Both lists stay null when the JSON leaves out their keys, because Gson assigns only the keys
     * it finds, so readers of these getters must allow for null.
     */
    @SerializedName("images")
    @Expose
    private List<String> images = null;
    @SerializedName("previous_winners")
    @Expose
    private List<PreviousWinner> previousWinners = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUserTicket() {
        return userTicket;
    }

    public void setUserTicket(int userTicket) {
        this.userTicket = userTicket;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<PreviousWinner> getPreviousWinners() {
        return previousWinners;
    }

    public void setPreviousWinners(List<PreviousWinner> previousWinners) {
        this.previousWinners = previousWinners;
    }

    public float getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(float ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getPreviousLotteryId() {
        return previousLotteryId;
    }

    public void setPreviousLotteryId(String previousLotteryId) {
        this.previousLotteryId = previousLotteryId;
    }

    @Override
    public String toString() {
        return "Lottery{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", ticketPrice=" + ticketPrice +
                ", previousLotteryId='" + previousLotteryId + '\'' +
                ", endTime='" + endTime + '\'' +
                ", userTicket=" + userTicket +
                ", images=" + images +
                ", previousWinners=" + previousWinners +
                '}';
    }
}
