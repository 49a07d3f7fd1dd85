/*
 * Event that carries one credit value, set only in its constructor and never changed.
 */
package com.norrador.ggtalk.creditdetails.models;

public class BusModelCreditUpdated {

    private double credit;

    public BusModelCreditUpdated(double credit) {
        this.credit = credit;
    }

    public double getCredit() {
        return credit;
    }

}
