// Stand-in for MediaRouter's MediaRouteSelector: the control categories a route must offer.
package S0;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class x_2 {
    public final List<String> a;

    public x_2(List<String> categories) {
        a = categories;
    }

    public static x_2 b(Bundle bundle) {
        if (bundle == null) return null;
        List<String> categories = bundle.getStringArrayList("controlCategories");
        return new x_2(categories == null ? new ArrayList<>() : categories);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof x_2 && a.equals(((x_2) other).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
