/*
 * Runs an argument-less action that may throw the checked NoSuchAlgorithmException.
 */
package app.functional;

import java.security.NoSuchAlgorithmException;

public interface ThrowingRunnable {
    void run() throws NoSuchAlgorithmException;
}
