/*
 * Single-method interface whose implementer injects members into a RuutuApplication instance.
 */
package fi.pridarel.ruutu2;

public interface RuutuApplicationInjector {
    void injectApplication(RuutuApplication application);
}
