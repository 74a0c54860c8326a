/*
 * Declares an empty class with no fields or methods.
 */
package com.evberen.base.data.model;

public class Placeholder {
}
