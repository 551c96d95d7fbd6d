// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package routing;

import java.util.List;

public class RouteListingConfig {
    public List<?> items;
    public boolean useSystemOrdering;
}
