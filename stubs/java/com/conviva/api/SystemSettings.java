// Stand-in for the Conviva SystemSettings; only its LogLevel is used.
package com.conviva.api;

public class SystemSettings {

    public enum LogLevel {
        DEBUG, INFO, WARNING, ERROR
    }
}
