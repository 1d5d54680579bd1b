// Stand-in for permissions.dispatcher.PermissionRequest of PermissionsDispatcher 2.x: 2.x is not served on Maven
// Central and 4.x is androidx-only, so this interface, written from the app's callers, takes its place.
package permissions.dispatcher;

/** A pending permission request that the user may let go on or call off, e.g. from a rationale dialog. */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
