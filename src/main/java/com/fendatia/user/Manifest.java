/*
 * Holds the app's custom permission name as a constant.
 */
package com.fendatia.user;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.fendatia.user.permission.JPUSH_MESSAGE";
    }
}
