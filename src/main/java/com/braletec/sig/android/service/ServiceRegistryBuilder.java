/*
 * Creates one shared JPServiceRegistry on the first getRegistry call and returns that same
 * instance afterwards.
 */
package com.braletec.sig.android.service;

public class ServiceRegistryBuilder {
	private static JPServiceRegistry registry;

	public static JPServiceRegistry getRegistry() {

		if (registry == null) {
			registry = new JPServiceRegistry();
		}

		return registry;
	}
}
