package fi.pridarel.ruutu2.views;

/** Interface where injection for BaseCastActivity must go into */
public interface OuterActivityInjector {
    /**
     * The component returned by n() must implement this interface, because InjectableActivityBase
     * casts it to this type before injecting.
     */
    void injectOuterActivity(BaseCastActivity view);
}
