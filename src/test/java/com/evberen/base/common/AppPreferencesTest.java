/*
 * Checks getVendorIdOrDefault on Robolectric's application: an empty stored id falls back by
 * country code, with "in" giving 3 and "AE" giving 2, and a stored id is returned as is.
 */
package com.evberen.base.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void vendorIdFallsBackByCountry() {
        // The empty string is treated as no vendor id.
        prefs.setVendorIdCode("");
        prefs.setCountryCode("in");
        assertEquals("3", prefs.getVendorIdOrDefault());
        prefs.setCountryCode("AE");
        assertEquals("2", prefs.getVendorIdOrDefault());
        prefs.setVendorIdCode("7");
        assertEquals("7", prefs.getVendorIdOrDefault());
    }
}
