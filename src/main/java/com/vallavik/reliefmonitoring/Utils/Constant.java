/*
 * Holds the backend base URL and fixed strings used by requests. HomeUrl is not final, so it can
 * be changed at runtime, as the tests do before any screen sends.
 */
package com.vallavik.reliefmonitoring.Utils;

/**
 * Values shared by every request. HomeUrl is a setting: the system property
 * "reliefmonitoring.url", by default the backend on this machine.
 */
public class Constant {

    /**
     * Read once, when the class is first loaded; setting the property later has no effect.
     */
    public static String HomeUrl = System.getProperty("reliefmonitoring.url", "http://127.0.0.1:8080/");

    public static final String NoInternet = "No Internet Connection! Please check your connection and try again.";

    public static final String plattype = "android";
}
