/*
 * Mutable static strings shared across the app, each starting empty.
 */
package com.briroza.linjiang.modle;

public class Global {

    public static String workItemId = "";
    public static String child_workItemId = "";
    public static String child_workItem = "";
}
