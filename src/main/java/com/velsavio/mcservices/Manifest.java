/*
 * Declares the C2D_MESSAGE permission string as a constant inside nested permission.
 */
package com.velsavio.mcservices;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.velsavio.footballstrike.permission.C2D_MESSAGE";
    }
}
