/*
 * Consumes one value and may throw the checked java.security NoSuchAlgorithmException.
 */
package app.functional;

import java.security.NoSuchAlgorithmException;

public interface ThrowingConsumer<T> {
    void accept(T t) throws NoSuchAlgorithmException;
}
