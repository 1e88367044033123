/*
 * Stand-in for the navigation parameters (support.kit.core.map.navi), a package that exists only
 * in the app's imports: the index of the route chosen for navigation, which the route list sends
 * with its "StartNavigation" broadcast.
 */
package support.kit.core.map.navi;

public class NaviParams {
    public static int routeIndex = 0;
}
