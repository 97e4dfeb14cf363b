/*
 * Exposes the package's C2D_MESSAGE permission name as a constant in nested permission.
 */
package android.support.print;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.velsavio.footballstrike.permission.C2D_MESSAGE";
    }
}
