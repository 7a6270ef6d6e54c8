/*
 * Wraps one SharedPreferences file, named after the app's package and private to it, behind static
 * reads and writes keyed by the constants here. init must run before any read, write or clear,
 * since each of these goes through the static mSharedPref. The read overload is chosen by the type
 * of its default value, and every write and clear commits synchronously.
 */
package com.vallavik.reliefmonitoring.Pref;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private static SharedPreferences mSharedPref;

    public static final String USERID = "UserId";
    public static final String FirebaseToken = "FirebaseToken";
    public static final String prifleaddress = "prifleaddress";
    public static final String USERTYPE = "UserType";
    public static final String USERNAME = "UserName";
    public static final String UserNumber = "UserNumber";
    public static final String USERTOKEN = "UserToken";
    public static final String ISLOGIN = "islogin";
    public static final String ORGID = "ORGID";

    public static final String orglogo = "orglogo";
    public static final String memberlogo = "memberlogo";
    /**
     * Holds a PackageId string written by RationDetailRecViewAdapter.
     */
    public static final String rationId = "rationId";



    public static final String isRation = "isRation";
    /**
     * ProductRecViewAdapter writes this as the string "0" or "1", so read it with a String
     * default.
     */
    public static final String isProduct = "isProduct";



    public static final String memdesignation = "memdesignation";
    public static final String username = "username";
    public static final String mobile = "mobile";
    public static final String email = "email";
    public static final String cnic = "cnic";
    public static final String address = "address";
    public static final String city = "city";
    public static final String country = "country";
    public static final String lat = "lat";
    public static final String lng = "lng";


    private PrefsManager() {
    }

    public static void init(Context context) {
        // Only the first call opens the file. Later calls, even with another context, change
        // nothing.
        if (mSharedPref == null)
            mSharedPref = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
    }

    /**
     * A key stored under another type throws ClassCastException from SharedPreferences. For
     * example, write(key, 1) followed by read(key, "") fails.
     */
    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void write(String key, String value) {
        // commit writes to disk on the calling thread before it returns. Its boolean result is
        // dropped.
        mSharedPref.edit().putString(key, value).commit();
    }

    public static Integer read(String key, int defValue) {
        return mSharedPref.getInt(key, defValue);
    }
    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    /**
     * A null Integer is unboxed here and throws NullPointerException.
     */
    public static void write(String key, Integer value) {
        mSharedPref.edit().putInt(key, value).commit();
    }
    public static void write(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void clear() {
        // Removes every key in the file, including the login flag, token and user fields.
        mSharedPref.edit().clear().commit();
    }
}
