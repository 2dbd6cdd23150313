/*
 * Runs each test through Robolectric with the instrumenting class loader told to leave the
 * org.apache.http package alone. Those classes then load from the test class path instead of from
 * android-all.
 */
package com.lanbedex.activities;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's org.apache.http (httpclient) loaded from the class path: android-all
 * holds a few classes of the same names, of an older, incompatible kind.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The prefix ends in a dot, so it matches classes of that package and of its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
