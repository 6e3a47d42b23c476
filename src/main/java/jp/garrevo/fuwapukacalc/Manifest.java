/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package jp.garrevo.fuwapukacalc;

@SuppressWarnings("ALL")
public final class Manifest {


    public static final class permission {
        public static final String C2D_MESSAGE = "jp.garrevo.fuwapukacalc.permission.C2D_MESSAGE";
    }
}
