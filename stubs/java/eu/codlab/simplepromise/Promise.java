/*
 * Stand-in for eu.codlab's promise library, which no registry serves: a small working promise.
 * The solver runs at once; then() chains; error() gets a rejection from anywhere up the chain; an
 * exception thrown inside onCall rejects; resolve(Promise) adopts that promise; handlers added
 * after settling still run.
 */
package eu.codlab.simplepromise;

import java.util.ArrayList;
import java.util.List;

import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

public class Promise<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean settled;
    private T value;
    private Throwable error;

    public Promise(PromiseSolver<T> solver) {
        Solver<T> own = new Solver<T>() {
            @Override
            public void resolve(T result) {
                settle(result, null);
            }

            @Override
            public void resolve(final Promise<T> promise) {
                promise.whenSettled(new Runnable() {
                    @Override
                    public void run() {
                        settle(promise.value, promise.error);
                    }
                });
            }

            @Override
            public void reject(Throwable throwable) {
                settle(null, throwable);
            }
        };
        try {
            solver.onCall(own);
        } catch (Throwable throwable) {
            own.reject(throwable);
        }
    }

    private void settle(T result, Throwable throwable) {
        List<Runnable> ready;
        synchronized (this) {
            if (settled) return;
            settled = true;
            value = result;
            error = throwable;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable runnable : ready) runnable.run();
    }

    private void whenSettled(Runnable runnable) {
        synchronized (this) {
            if (!settled) {
                waiting.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public <R> Promise<R> then(final PromiseExec<T, R> exec) {
        return new Promise<>(new PromiseSolver<R>() {
            @Override
            public void onCall(final Solver<R> solver) {
                whenSettled(new Runnable() {
                    @Override
                    public void run() {
                        if (null != error) {
                            solver.reject(error);
                            return;
                        }
                        try {
                            exec.onCall(value, solver);
                        } catch (Throwable throwable) {
                            solver.reject(throwable);
                        }
                    }
                });
            }
        });
    }

    public void error(final ErrorPromise handler) {
        whenSettled(new Runnable() {
            @Override
            public void run() {
                if (null != error) handler.onError(error);
            }
        });
    }
}
