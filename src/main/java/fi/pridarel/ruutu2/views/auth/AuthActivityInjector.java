package fi.pridarel.ruutu2.views.auth;

/** Interface where injection for AuthActivity must go into */
public interface AuthActivityInjector {
    /**
     * AuthActivityBase casts the component returned by n() to this type, so the component must
     * implement it.
     */
    void injectAuthActivity(AuthActivity view);
}
