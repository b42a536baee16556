package com.pribelix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Robolectric con el Apache HttpClient real: las copias viejas de org.apache.http de android-all no se usan
public class QuizRunner extends RobolectricTestRunner {

	public QuizRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// With the trailing dot, classes under org.apache.http are left to the normal class
		// loader, so the library jar on the test classpath is used.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
