/*
 * Runs every test in Robolectric's sandbox but keeps two package trees out of its instrumenting
 * class loader: org.apache.http., so the app uses the httpclient classes on the test classpath
 * instead of android-all's, and backend., so all sandboxes share a single backend in the JVM.
 */
package com.calrefen.pinhuo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every Robolectric test: android-all still holds legacy org.apache.http classes,
 * and the app needs httpclient 4.5's, so the sandbox must not take that package over.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The base configuration is kept and only the two exclusions are added; the trailing dot
		// limits each one to that package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				// the replacement backend (stubs/server) is one per JVM, outside every sandbox
				.doNotAcquirePackage("backend.")
				.build();
	}
}
