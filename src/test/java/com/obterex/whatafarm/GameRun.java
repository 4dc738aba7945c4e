package com.obterex.whatafarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obterex.whatafarm.Native.NFacebookManager;
import com.obterex.whatafarm.googleInapp.GoogleInAppHandler;

import nativegame.NativeGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Starts the game as Android would, on a device with Play services, and waits for the game's calls. */
public final class GameRun {

	public static ActivityController<WhatAFarm> start(boolean playServices) {
		// Static singletons outlive a test; resetting them makes every start behave as a first
		// launch.
		ReflectionHelpers.setField(GcmController.INSTANCE, "initialized", false);
		ReflectionHelpers.setField(GcmController.INSTANCE, "gcm", null);
		ReflectionHelpers.setStaticField(GoogleGameService.class, "instance", null);
		ReflectionHelpers.setStaticField(GoogleInAppHandler.class, "ins", null);
		ReflectionHelpers.setStaticField(NFacebookManager.class, "s_instance", null);
		NativeGame.reset();
		// With playServices false the Play services package is absent, as on a device without it.
		if (playServices) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		ActivityController<WhatAFarm> controller = Robolectric.buildActivity(WhatAFarm.class).create().start().resume();
		// Runs the work that create, start and resume posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the main looper, then waits until the GL thread has run what was queued before. */
	public static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The GL thread runs its queue in order, so once this task has run, everything queued
		// before it has run too.
		FutureTask<Object> done = new FutureTask<>(() -> null);
		WhatAFarm.sharedInstance().runOnGLThread(done);
		// Fails the test with a TimeoutException if the GL thread is stuck for 5 s.
		done.get(5, TimeUnit.SECONDS);
	}

	/** Runs the main looper until the game has had count calls of that name, for 10 s at most. */
	public static List<NativeGame.Call> await(String name, int count) throws InterruptedException {
		// 1000 rounds of 10 ms give 10 s; fewer calls may be returned, so callers must check the
		// count.
		for (int i = 0; i < 1000 && NativeGame.calls(name).size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return NativeGame.calls(name);
	}
}
