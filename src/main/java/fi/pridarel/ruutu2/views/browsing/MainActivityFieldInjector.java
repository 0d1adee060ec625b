/*
 * Static setters that write the cos API and structure repositories straight into MainActivity's
 * fields. They perform no checks, so a null argument is stored as is.
 */
package fi.pridarel.ruutu2.views.browsing;

import fi.pridarel.browsing.structure.StructureApiRepository;

import fi.pridarel.core.cos.api.DynamicGatlingApiRepository;

public final class MainActivityFieldInjector {
	public static void injectCosApi(MainActivity instance, DynamicGatlingApiRepository cosApi) {
		instance.cosApi = cosApi;
	}

	public static void injectStructure(MainActivity instance, StructureApiRepository structure) {
		instance.structureApiRepository = structure;
	}
}
