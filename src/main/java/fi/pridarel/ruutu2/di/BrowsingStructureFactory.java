/*
 * Creates the StructureApiRepository from an AppConfigApi through
 * AppModule.provideStructureRepository, and throws a NullPointerException if the module returns
 * null.
 */
package fi.pridarel.ruutu2.di;

import fi.pridarel.browsing.structure.StructureApiRepository;
import mediaapi.AppConfigApi;

public final class BrowsingStructureFactory {
  public static StructureApiRepository provideBrowsingStructure(AppModule instance,
      AppConfigApi appConfigApi) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideStructureRepository(appConfigApi));
  }
}
