package fi.pridarel.ruutu2.di;

public final class GsonFactory implements yn.a_2 {
  /**
   * Uses the NetworkModule singleton, so no AppModule instance is needed.
   */
  public static com.google.gson.f_2 provideGson() {
    return bi.b_2.c(NetworkModule.INSTANCE.provideGson());
  }
}
