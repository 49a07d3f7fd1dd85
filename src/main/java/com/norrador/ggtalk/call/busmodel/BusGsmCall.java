/*
 * Event object holding one incoming number string, set at construction and only readable
 * afterwards.
 */
package com.norrador.ggtalk.call.busmodel;

public class BusGsmCall {

    private String incomingNo;

    public BusGsmCall(String incomingNo) {
        this.incomingNo = incomingNo;
    }

    public String getIncomingNo() {
        return incomingNo;
    }
}
