package com.ixnevex.android.host;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;

/**
 * Each test gets a sandbox of its own, as each start of the app gets a process of its own: the
 * app keeps process-wide state (its proxy, core, databases and threads) in static fields.
 */
public class AppTestRunner extends RobolectricTestRunner {
	private FrameworkMethod current;
	private AndroidSandbox sandbox;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected AndroidSandbox getSandbox(FrameworkMethod method) {
		if (method != current) {
			current = method;
			try {
				Field field = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
				field.setAccessible(true);
				Field cache = SandboxManager.class.getDeclaredField("sandboxesByKey");
				cache.setAccessible(true);
				((Map<?, ?>) cache.get(field.get(this))).clear();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			sandbox = super.getSandbox(method);
		}
		return sandbox;
	}
}
