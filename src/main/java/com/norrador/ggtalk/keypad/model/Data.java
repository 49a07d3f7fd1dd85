package com.norrador.ggtalk.keypad.model;

/**
 * Gson model of the data object of GET countries; nothing of it is read.
 */
public class Data {
}
