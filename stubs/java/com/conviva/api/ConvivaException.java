// Stand-in for the Conviva ConvivaException.
package com.conviva.api;

public class ConvivaException extends Exception {
}
