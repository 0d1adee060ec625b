package fi.pridarel.ruutu2.di;

public final class GsonFactory implements yn.a_2 {
  /**
   * Uses the NetworkModule singleton, so no AppModule instance is needed.
   */
  public static com.google.gson.Gson provideGson() {
    return bi.b_2.c(NetworkModule.INSTANCE.provideGson());
  }
}
