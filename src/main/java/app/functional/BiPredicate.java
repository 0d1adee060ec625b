/*
 * Tests a pair of values, returning a boolean, with no checked exceptions declared.
 */
package app.functional;

public interface BiPredicate<T1, T2> {
    boolean test(T1 t1, T2 t2);
}
