package com.zenbetec.maixiaopu;

import android.os.Looper;

import org.robolectric.Shadows;

import standin.server.StandInServer;

/** Starts the backend stand-in once per Robolectric sandbox and points NetConsts at it before NetConsts loads. */
public final class StandIn {

	public static final StandInServer SERVER = StandInServer.start(0);

	static {
		System.setProperty("maixiaopu.server", SERVER.baseUrl());
	}

	private StandIn() {
	}

	/** Runs the main looper until the condition holds: Volley answers on its own threads and delivers on the main looper. */
	public static void await(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in's reply");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
