/*
 * A bus message with no fields, whose type alone is the whole signal.
 */
package com.norrador.ggtalk.contact.busmodel;

public class ContactSyncBus {
}
