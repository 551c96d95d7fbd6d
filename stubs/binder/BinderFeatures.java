// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package binder;

import features.ApiFeature;

public abstract class BinderFeatures {
    public static final ApiFeature FEATURE = new ApiFeature("module_install", 1L);
}
