package com.torberel.mobileenterprise;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the app package, "com.torberel.mobileenterprise" plus
         * ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.torberel.mobileenterprise.permission.C2D_MESSAGE";
    }
}
