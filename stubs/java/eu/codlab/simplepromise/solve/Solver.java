/* Stand-in for eu.codlab's promise library: settles the promise it was handed by. */
package eu.codlab.simplepromise.solve;

import eu.codlab.simplepromise.Promise;

public interface Solver<T> {
    void resolve(T result);

    void resolve(Promise<T> promise);

    void reject(Throwable error);
}
