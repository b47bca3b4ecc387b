/*
 * Declares the app's permission names as string constants, grouped in a nested permission class.
 */
package com.tordetec.MCAA2016;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tordetec.MCAA2016.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.tordetec.MCAA2016.permission.MAPS_RECEIVE";
    }
}
