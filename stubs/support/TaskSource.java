// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package support;

public final class TaskSource<T> {
    public T result;

    public void setResult(T result) {
        this.result = result;
    }
}
