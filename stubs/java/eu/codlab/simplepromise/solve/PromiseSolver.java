/* Stand-in for eu.codlab's promise library: the work a new promise runs at once. */
package eu.codlab.simplepromise.solve;

public interface PromiseSolver<T> {
    void onCall(Solver<T> solver);
}
