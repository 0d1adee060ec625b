/*
 * Assigns the given PermissionChecker to a ContentFragment's permissions field, unchecked.
 */
package fi.pridarel.ruutu2.views.capi.content;

import app.permission.PermissionChecker;

public final class ContentFragmentFieldInjector {
	public static void injectField(ContentFragment instance, PermissionChecker field) {
		instance.permissions = field;
	}
}
