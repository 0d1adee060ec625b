/*
 * Tests a single value, returning a boolean, with no checked exceptions declared.
 */
package app.functional;

public interface Predicate<T> {
    boolean test(T t);
}
