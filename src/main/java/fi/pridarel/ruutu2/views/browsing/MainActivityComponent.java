/*
 * Injection entry point that fills the given MainActivity's injected fields.
 */
package fi.pridarel.ruutu2.views.browsing;

public interface MainActivityComponent {
	void injectMainActivity(MainActivity activity);
}
