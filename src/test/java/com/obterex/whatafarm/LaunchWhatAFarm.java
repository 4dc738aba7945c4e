package com.obterex.whatafarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nativegame.NativeGame;

/**
 * The start: Android's part for the game under Robolectric. Runs only when named:
 * mvn -q test -Dtest=LaunchWhatAFarm
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchWhatAFarm {

	@Test
	public void launch() throws Exception {
		ActivityController<WhatAFarm> game = GameRun.start(true);
		// Waits for both the GCM token and the Play Games connect, so the printed list covers the
		// whole start.
		GameRun.await("deviceToken", 1);
		GameRun.await("onGoogleGameServerConnect", 1);
		System.out.println("What reached the native game:");
		for (NativeGame.Call call : NativeGame.calls()) {
			System.out.println("  " + call);
		}
		// Ends the lifecycle so the pause, stop and destroy forwarding runs as well.
		game.pause().stop().destroy();
	}
}
