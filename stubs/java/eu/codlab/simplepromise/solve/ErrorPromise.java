/* Stand-in for eu.codlab's promise library: receives a rejection from anywhere up the chain. */
package eu.codlab.simplepromise.solve;

public interface ErrorPromise {
    void onError(Throwable error);
}
