// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package routing;

public class RouteListingItem {
    public String routeId;
    public int selectionBehavior;
}
