package fi.pridarel.ruutu2.views.auth.codeloginsubmit;

/** Interface where injection for CodeLoginSubmitActivity must go into */
public interface CodeLoginSubmitActivityInjector {
    /**
     * CodeLoginSubmitActivityBase casts the component to this type, so the component must
     * implement it.
     */
    void injectCodeLoginSubmitActivity(CodeLoginSubmitActivity view);
}
