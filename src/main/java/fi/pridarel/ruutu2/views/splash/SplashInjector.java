package fi.pridarel.ruutu2.views.splash;

/**
 * The application component is cast to this to fill the launcher's injected fields.
 */
public interface SplashInjector {
    void inject(RuutuSplashActivity activity);
}
