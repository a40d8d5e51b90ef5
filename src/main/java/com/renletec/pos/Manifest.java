/*
 * Holds the app's custom permission name as a constant that code can reference.
 */
package com.renletec.pos;

public final class Manifest {
    public static final class permission {
        public static final String pos = "getui.permission.GetuiService.com.renletec.pos";
    }
}
