package fi.pridarel.ruutu2.di;

import fi.pridarel.browsing.structure.StructureApiRepository;
import mediaapi.AppConfigApi;

public final class BrowsingStructureFactory implements yn.a_2 {
  /**
   * Has no cache of its own. It delegates to AppModule.provideStructureRepository on every call.
   */
  public static StructureApiRepository provideBrowsingStructure(AppModule instance,
      AppConfigApi appConfigApi) {
    return bi.b_2.c(instance.provideStructureRepository(appConfigApi));
  }
}
