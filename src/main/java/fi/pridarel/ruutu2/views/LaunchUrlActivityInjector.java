package fi.pridarel.ruutu2.views;

/** Interface where injection for LaunchUrlActivity must go into */
public interface LaunchUrlActivityInjector{
    /**
     * The component returned by n() must implement this interface, because LaunchUrlActivityBase
     * casts it to this type before injecting.
     */
    void injectLaunchUrlActivity(LaunchUrlActivity view);
}
