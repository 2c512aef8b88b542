/*
 * Holds the custom permission name string declared under the app's package.
 */
package com.selnelor.eeapp;

public final class Manifest {

    public static final class permission {
        public static final String eeapp="getui.permission.GetuiService.com.selnelor.eeapp";
    }
}
