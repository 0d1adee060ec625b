/*
 * A function of four separately typed arguments producing one result of type R.
 */
package app.functional;

public interface QuadFunction<T1, T2, T3, T4, R> {
    R apply(T1 t1, T2 t2, T3 t3, T4 t4);
}
