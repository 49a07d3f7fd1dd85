/*
 * Shared keys and limits for contact features: contact type labels, status values matched against
 * server responses, Intent extra keys, and a 50-character limit on profile names.
 */
package com.norrador.ggtalk.contact.utility;

public class ContactConstants {

    public static final String CONTACT_TYPE_PHONE = "phone";

    public static final String CONTACT_TYPE_EMAIL = "email";

    //search contact query response
    public static final String RESPONSE_TYPE_ERROE = "error";

    public static final String RESPONSE_TYPE_SUCCESS = "success";

    public static final String RESPONSE_NO_PROFILE_FOUND = "No profile found";

    public static final String KEY_PROFILE = "profile";

    //add/edit/delete contact
    public static final String KEY_CONTACT = "contact";

    public static final int PROFILE_NAME_CHAR_LIMIT = 50;
}
