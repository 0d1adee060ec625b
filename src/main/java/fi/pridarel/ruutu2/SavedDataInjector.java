/*
 * Stores the given CommonDataStore in the application's savedData field as passed, null included.
 */
package fi.pridarel.ruutu2;

import fi.pridarel.commonutils.saveddata.CommonDataStore;

public final class SavedDataInjector {
  public static void injectSavedData(RuutuApplication instance, CommonDataStore savedData) {
    instance.savedData = savedData;
  }
}
