package com.evberen.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evberen.base.data.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void valuesReadBackThroughTheirGetters() {
        prefs.setSessionId("S-42");
        prefs.setMiddleEast(true);
        Item hindi = new Item();
        hindi.setCode("hi");
        hindi.setTitle("Hindi");
        hindi.setIsselected(true);
        prefs.setCompleteLanguagesList(Collections.singletonList(hindi));

        assertEquals("S-42", prefs.getSessionId());
        assertTrue(prefs.isMiddleEast());
        Item read = prefs.getCompleteLanguagesList().get(0);
        assertEquals("hi", read.getCode());
        assertEquals("Hindi", read.getTitle());
        assertTrue(read.getIsselected());
        assertEquals(-1, prefs.getFirstLaunch());
        assertEquals(-1, prefs.getCardStatus());
    }

    @Test
    public void vendorIdFallsBackByCountry() {
        prefs.setVendorIdCode("");
        prefs.setCountryCode("in");
        assertEquals("3", prefs.getVendorIdOrDefault());
        prefs.setCountryCode("AE");
        assertEquals("2", prefs.getVendorIdOrDefault());
        prefs.setVendorIdCode("7");
        assertEquals("7", prefs.getVendorIdOrDefault());
    }
}
