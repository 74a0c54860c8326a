/*
 * Two shared string keys, inputString and dialog_type, for callers.
 */
package com.evberen.base.common;

public class ExtraKeys {
    public static String INPUT_STRING ="inputString";
    public static String DIALOG_TYPE = "dialog_type";
}
