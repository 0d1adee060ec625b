/*
 * Injection entry point that fills the given MenuFragment's injected fields.
 */
package fi.pridarel.ruutu2.views.browsing;

public interface MenuFragmentComponent {
	void injectMenuFragment(MenuFragment fragment);
}
