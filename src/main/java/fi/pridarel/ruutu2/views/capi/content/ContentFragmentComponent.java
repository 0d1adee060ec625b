/*
 * Injection entry point that fills the given ContentFragment's injected fields.
 */
package fi.pridarel.ruutu2.views.capi.content;

public interface ContentFragmentComponent {
	void injectContentFragment(ContentFragment fragment);
}
