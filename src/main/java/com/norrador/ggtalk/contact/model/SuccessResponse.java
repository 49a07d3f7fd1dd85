package com.norrador.ggtalk.contact.model;

/**
 * Gson model of the data object of a successful contact rename; nothing of it is read.
 */
public class SuccessResponse {
}
