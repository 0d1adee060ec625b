/*
 * Injection entry point that fills the given BaseFragment's injected fields.
 */
package fi.pridarel.ruutu2.views.capi.base;

public interface BaseFragmentComponent {
	void injectBaseFragment(BaseFragment baseFragment);
}
