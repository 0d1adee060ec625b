/*
 * Abstract class joining Hilt's activity-retained component with the activity-builder and
 * retained-lifecycle entry points; it declares no members itself.
 */
package fi.pridarel.ruutu2;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.components.ActivityRetainedComponent;

public abstract class HiltActivityBase implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
