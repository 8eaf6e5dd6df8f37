/*
 * Exposes one permission name string under Manifest.permission, built on the app's own package.
 */
package start.satisfaction.localcar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "start.satisfaction.localcar.permission.C2D_MESSAGE";
    }
}
