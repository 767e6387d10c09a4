/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zendelin.hebronweather;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.zendelin.hebronweather.permission.C2D_MESSAGE";
    }
}
