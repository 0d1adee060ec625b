/*
 * Assembles the ContainerContentUseCase through AppModule.provideContentUseCase from the sports
 * guide, bookmark and video history repositories, a DeviceRegistration and a coroutine dispatcher.
 */
package fi.pridarel.ruutu2.di;

import fi.pridarel.browsing.bookmark.BookmarkRepository;
import fi.pridarel.browsing.domain.usecase.ContainerContentUseCase;
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration;
import fi.pridarel.ruutu2.repository.SportsGuideStateRepository;
import fi.pridarel.ruutu2.repository.VideoHistoryRepository;

public final class BookmarkUseCaseFactory {
  /**
   * Each argument goes to the module unchanged and in the order received, with the dispatcher
   * last. A null return throws instead of being injected.
   */
  public static ContainerContentUseCase provideBookmarkUseCase(AppModule instance,
      SportsGuideStateRepository sportsGuideRepository, BookmarkRepository bookmarkRepo,
      VideoHistoryRepository videoHistoryRepository, DeviceRegistration notificationHandler,
      kotlinx.coroutines.CoroutineDispatcher scope) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideContentUseCase(sportsGuideRepository, bookmarkRepo, videoHistoryRepository, notificationHandler, scope));
  }
}
