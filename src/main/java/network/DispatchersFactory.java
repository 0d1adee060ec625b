/*
 * Returns the IO dispatcher from the given DispatcherProvider, with Dagger's null check applied.
 */
package network;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Preconditions;

public final class DispatchersFactory {
  public static CoroutineDispatcher provide(DispatcherProvider instance) {
    return Preconditions.checkNotNullFromProvides(instance.ioDispatcher());
  }
}
