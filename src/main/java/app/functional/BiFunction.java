/*
 * A two-argument function from T1 and T2 to R, declaring no checked exceptions.
 */
package app.functional;

public interface BiFunction<T1, T2, R> {
    R apply(T1 t1, T2 t2);
}
