// Stand-in for Facebook AccountKit's AccountKitError (the stand-in login never fails).
package com.facebook.accountkit;

public class AccountKitError {
}
