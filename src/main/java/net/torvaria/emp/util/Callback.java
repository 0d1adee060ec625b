/*
 * Generic single-method listener that receives one value of type T.
 */
package net.torvaria.emp.util;

public interface Callback<T> {
    void response(T value);
}
