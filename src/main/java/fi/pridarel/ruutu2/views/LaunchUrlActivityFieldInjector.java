/*
 * Stores the given repository directly in LaunchUrlActivity's dynamicGatlingApiRepository field,
 * so that field must stay visible to this package.
 */
package fi.pridarel.ruutu2.views;

import fi.pridarel.core.cos.api.DynamicGatlingApiRepository;

/** Sets the injected fields of LaunchUrlActivity */
public final class LaunchUrlActivityFieldInjector {
    public static void injectDependency(LaunchUrlActivity instance, DynamicGatlingApiRepository dynamicRepository) {
        instance.dynamicGatlingApiRepository = dynamicRepository;
    }
}
