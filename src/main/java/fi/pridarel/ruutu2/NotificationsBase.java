/*
 * Abstract class merging Hilt's service component, the generated-component marker and
 * ServiceInjector, with no members of its own.
 */
package fi.pridarel.ruutu2;

import dagger.hilt.internal.GeneratedComponent;

import fi.pridarel.ruutu2.common.notifications.ServiceInjector;

import dagger.hilt.android.components.ServiceComponent;

public abstract class NotificationsBase implements ServiceComponent, GeneratedComponent, ServiceInjector {}
