/*
 * Holds the platform permission string for deleting packages as a nested constant.
 */
package com.tornelio.plugin;

public final class Manifest {
    public static final class permission {
        public static final String DELETE_PACKAGES = "android.permission.DELETE_PACKAGES";
    }
}
