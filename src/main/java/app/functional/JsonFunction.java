/*
 * Maps one value to a result and may throw org.json's checked JSONException.
 */
package app.functional;

import org.json.JSONException;

public interface JsonFunction<T, R> {
    R apply(T t) throws JSONException;
}
