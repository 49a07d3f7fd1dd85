/*
 * Empty marker class; its type alone carries meaning wherever instances are passed.
 */
package com.norrador.ggtalk.creditdetails.models;

public class BusModelPinSet {
}
