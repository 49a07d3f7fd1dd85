/*
 * Has no fields or behaviour; an instance conveys nothing beyond its type.
 */
package com.norrador.ggtalk.lottery.bus_models;

public class LotteryStoppedBus {

    public LotteryStoppedBus() {
    }
}
