/* Stand-in for eu.codlab's promise library: the step then() runs with the previous result. */
package eu.codlab.simplepromise.solve;

public interface PromiseExec<T, R> {
    void onCall(T result, Solver<R> solver);
}
