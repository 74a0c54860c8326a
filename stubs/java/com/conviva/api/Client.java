// Stand-in for the Conviva Client; only its ErrorSeverity is used.
package com.conviva.api;

public class Client {

    public enum ErrorSeverity {
        WARNING, FATAL
    }
}
