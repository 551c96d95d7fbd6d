// Stand-in for Play services' Task implementation (minified name): completes once with a result,
// an exception or a cancel; listeners in b hear it when k() flushes them.
package a2;

import java.util.concurrent.Executor;

public final class l_2 {
    public final U.b_2 b = new U.b_2();
    public boolean complete;
    public boolean cancelled;
    public Object result;
    public Exception exception;

    /** addOnSuccessListener. */
    public l_2 b(Executor executor, e_2 listener) {
        b.e(new i_2(executor, listener));
        k();
        return this;
    }

    /** Hands the outcome to the queued listeners once the task is complete. */
    public void k() {
        synchronized (this) {
            if (!complete) return;
        }
        b.d(this);
    }

    public void setResult(Object value) {
        synchronized (this) {
            complete = true;
            result = value;
        }
        k();
    }

    public void setException(Exception e) {
        synchronized (this) {
            complete = true;
            exception = e;
        }
        k();
    }

    public void cancel() {
        synchronized (this) {
            complete = true;
            cancelled = true;
        }
        k();
    }
}
