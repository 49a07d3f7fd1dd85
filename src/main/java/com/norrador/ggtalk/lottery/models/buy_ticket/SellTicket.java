package com.norrador.ggtalk.lottery.models.buy_ticket;

/**
 * Gson model of a ticket sale; present only when the sale went through, nothing of it is read.
 */
public class SellTicket {
}
