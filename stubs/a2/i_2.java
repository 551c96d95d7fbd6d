// Stand-in for Play services' task listener holders (minified name): one listener, its kind and executor.
package a2;

import java.util.concurrent.Executor;

public final class i_2 {
    public final Executor executor;
    /** 0 success, 1 cancel, 2 failure. */
    public final int kind;
    public final Object listener;

    public i_2(Executor executor, e_2 success) {
        this(executor, 0, success);
    }

    public i_2(Executor executor, b_2 cancel) {
        this(executor, 1, cancel);
    }

    public i_2(Executor executor, d_2 failure) {
        this(executor, 2, failure);
    }

    private i_2(Executor executor, int kind, Object listener) {
        this.executor = executor;
        this.kind = kind;
        this.listener = listener;
    }

    /** Delivers the finished task's outcome when it is the kind this listener waits for. */
    public void c(l_2 task) {
        if (task.cancelled) {
            if (kind == 1) executor.execute(((b_2) listener)::a);
        } else if (task.exception != null) {
            Exception e = task.exception;
            if (kind == 2) executor.execute(() -> ((d_2) listener).p(e));
        } else if (kind == 0) {
            Object result = task.result;
            executor.execute(() -> ((e_2) listener).b(result));
        }
    }
}
