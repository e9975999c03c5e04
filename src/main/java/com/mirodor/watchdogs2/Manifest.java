/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for Java code.
 */
package com.mirodor.watchdogs2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mirodor.watchdogs2.permission.C2D_MESSAGE";
    }
}
