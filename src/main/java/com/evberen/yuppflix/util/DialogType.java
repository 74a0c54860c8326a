/*
 * Dialog kinds Navigator.showDialog can open; each value's string is also the fragment tag.
 */
package com.evberen.yuppflix.util;

public enum DialogType {
    DIALOG_TERMS_AND_CONDITION_CONSENT("dialog_terms_and_condition_consent");

    String value = "";

    DialogType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
