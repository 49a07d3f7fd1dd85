/*
 * Checks the token-expiry rule and the shared helpers directly, without screens. The expiry test
 * hands updateExpireTime a GMT time one hour ahead and one minute behind, and reads the stored
 * pk20 back. The other tests round-trip gender indexes, check complement colours of a dark and a
 * light grey, and check the offsets of a span built by Truss.
 */
package com.norrador.ggtalk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrador.ggtalk.AppTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Rules the start jobs rest on: the token-expiry rule and the shared helpers' mappings. */
public class UtilityRulesTest extends AppTestBase {

    /**
     * The time zone is fixed to GMT, so the two-second check below holds only if updateExpireTime
     * also reads the string as GMT.
     */
    private static String gmt(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    @Test
    public void tokenExpiresAtTheServersExpiryTime() {
        AuthUtils.updateExpireTime(gmt(System.currentTimeMillis() + 3_600_000), "yyyy-MM-dd HH:mm:ss");
        long expiry = prefs().getALong("pk20", 0);
        assertFalse(AuthUtils.isAuthTokenExpired(expiry));
        // Two seconds of slack cover the clock being read twice and the pattern dropping
        // milliseconds.
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - 3_600_000) < 2_000);
        AuthUtils.updateExpireTime(gmt(System.currentTimeMillis() - 60_000), "yyyy-MM-dd HH:mm:ss");
        assertTrue(AuthUtils.isAuthTokenExpired(prefs().getALong("pk20", 0)));
    }

    @Test
    public void genderIndexAndValueMatch() {
        for (int i = 0; i < 3; i++) {
            assertEquals(i, Utils.getGenderIndex(Utils.getGenderValue(i)));
        }
    }

    @Test
    public void complementColourKeepsTextReadable() {
        assertTrue(ColorUtils.isWhite(ColorUtils.getFlatComplimentColor(0xFF202020)));
        assertFalse(ColorUtils.isWhite(ColorUtils.getFlatComplimentColor(0xFFF0F0F0)));
    }

    @Test
    public void trussSpansCoverTheirText() {
        Object span = new Object();
        // "a" takes offset 0 and "bc" takes 1 to 3, so the pushed span must run from 1 to 3.
        CharSequence text = new Truss().append("a").pushSpan(span).append("bc").popSpan().append("d").build();
        assertEquals("abcd", text.toString());
        android.text.Spanned spanned = (android.text.Spanned) text;
        assertEquals(1, spanned.getSpanStart(span));
        assertEquals(3, spanned.getSpanEnd(span));
    }
}
