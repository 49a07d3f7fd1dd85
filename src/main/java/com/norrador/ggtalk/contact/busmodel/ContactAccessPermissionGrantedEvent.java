/*
 * An empty marker event: it has no fields, so its type alone is the signal.
 */
package com.norrador.ggtalk.contact.busmodel;

public class ContactAccessPermissionGrantedEvent {
}
