package com.ixnevex.android.host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/** Tests of one start of the program: a fresh AppHost before each test, closed after it. */
@RunWith(AppTestRunner.class)
public abstract class HostTest {
	protected AppHost host;

	@Before
	public void startHost() throws Exception {
		host = new AppHost();
	}

	@After
	public void closeHost() {
		host.close();
	}
}
