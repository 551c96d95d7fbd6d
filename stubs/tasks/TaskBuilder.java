// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package tasks;

import features.ApiFeature;

public final class TaskBuilder {
    public ApiFeature[] features;
    public boolean autoResolve;
    public int methodKey;
    public Object call;

    public static TaskBuilder builder() {
        return new TaskBuilder();
    }

    public TaskBuilder build() {
        return this;
    }
}
