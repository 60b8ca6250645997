package com.zenbetec.maixiaopu;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgainstStandIn {

	@BeforeClass
	public static void backend() {
		StandIn.start();
	}

	@Before
	public void fresh() {
		StandIn.fresh();
	}
}
