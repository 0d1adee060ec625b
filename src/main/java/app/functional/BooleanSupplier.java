/*
 * Takes no arguments and yields a boolean each time getAsBoolean is called.
 */
package app.functional;

public interface BooleanSupplier {
    boolean getAsBoolean();
}
