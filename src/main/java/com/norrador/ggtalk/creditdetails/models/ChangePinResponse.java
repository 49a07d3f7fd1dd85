package com.norrador.ggtalk.creditdetails.models;

/**
 * Gson model of the reply to a PIN change; only the HTTP status is read.
 */
public class ChangePinResponse {
}
