/*
 * Holds one custom permission name as a constant for use in code.
 */
package cn.cyronex.iat3;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE =
            "cn.cyronex.iat3.permission.JPUSH_MESSAGE";
    }
}
