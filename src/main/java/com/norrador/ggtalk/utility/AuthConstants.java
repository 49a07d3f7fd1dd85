/*
 * Integer codes 1 to 6 naming the outcomes of authentication and connection attempts.
 */
package com.norrador.ggtalk.utility;

public class AuthConstants {

    public static final int AUTHENTICATED = 1;
    public static final int AUTH_FAILED = 2;
    public static final int CONNECTED = 3;
    public static final int NOT_CONNECTED = 4;
    public static final int SSL_HANDSHAKE_EXCEPTION = 5;
    public static final int AUTH_ERROR_UNKNOWN = 6;

}
