package fi.pridarel.ruutu2;

import ai.a_2;

import fi.pridarel.ruutu2.common.notifications.ServiceInjector;

import uh.d_2;

/**
 * Combines the service-level interfaces, including ServiceInjector, without adding members.
 */
public abstract class NotificationsBase implements d_2, a_2, ServiceInjector {}
