/*
 * Exposes one custom permission name as a string constant.
 */
package com.belvonix.autowa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belvonix.autowa.permission.C2D_MESSAGE";
    }
}
