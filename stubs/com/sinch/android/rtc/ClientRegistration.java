// Stand-in for the Sinch SDK's ClientRegistration (only passed along and printed by the app).
package com.sinch.android.rtc;

public interface ClientRegistration {
}
