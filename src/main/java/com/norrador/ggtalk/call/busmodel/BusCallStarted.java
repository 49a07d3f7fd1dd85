/*
 * Empty event object that MySinchClientListener posts on the default EventBus once the Sinch
 * client has started.
 */
package com.norrador.ggtalk.call.busmodel;

public class BusCallStarted {
}
