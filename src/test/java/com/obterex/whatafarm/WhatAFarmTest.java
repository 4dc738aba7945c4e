/*
 * One Robolectric test of the activity's start and resume. Starting it must make it the shared
 * instance, give the game one device token and a connect result of true, and leave the GL view
 * running. After a pause and resume the GL view restarts only later: it is still paused after 590
 * ms on the main looper and running after 600 ms.
 */
package com.obterex.whatafarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WhatAFarmTest {

	@Test
	public void startHandsTheGameItsServicesAndResumesTheGlViewLate() throws Exception {
		ActivityController<WhatAFarm> controller = GameRun.start(true);
		WhatAFarm game = controller.get();
		assertEquals(game, WhatAFarm.sharedInstance());
		assertEquals(1, GameRun.await("deviceToken", 1).size());
		assertEquals(true, GameRun.await("onGoogleGameServerConnect", 1).get(0).args.get(0));
		assertFalse(game.getGLSurfaceView().isPaused());

		controller.pause();
		assertTrue(game.getGLSurfaceView().isPaused());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(590));
		assertTrue(game.getGLSurfaceView().isPaused());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertFalse(game.getGLSurfaceView().isPaused());
	}
}
