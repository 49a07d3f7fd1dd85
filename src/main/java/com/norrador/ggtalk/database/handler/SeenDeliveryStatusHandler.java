/*
 * Declares an empty handler class that has no fields or methods.
 */
package com.norrador.ggtalk.database.handler;

public class SeenDeliveryStatusHandler {
}
