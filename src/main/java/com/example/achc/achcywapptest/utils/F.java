/*
 * Two process-wide static strings; the test sets both before launching the list screen.
 */
package com.example.achc.achcywapptest.utils;

public class F {
    public static String khname;
    public static String radiobutton;
}
