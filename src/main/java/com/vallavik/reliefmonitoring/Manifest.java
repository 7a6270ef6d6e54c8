/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.vallavik.reliefmonitoring;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.vallavik.reliefmonitoring.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.vallavik.reliefmonitoring.androidapp.permission.MAPS_RECEIVE";
    }
}
