package com.apptimize;

/** The comparison of descriptor values that key-value conditions use: an expected null matches any value, else the values must be equal. */
public class DefaultComparison {
    public boolean matches(String expected, String actual) {
        return expected == null || expected.equals(actual);
    }
}
