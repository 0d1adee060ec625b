/*
 * Injection entry point that fills the given GridFragment's injected fields.
 */
package fi.pridarel.ruutu2.views.capi.grid;

public interface GridFragmentComponent {
	void injectGridFragment(GridFragment fragment);
}
