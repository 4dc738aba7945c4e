/*
 * Robolectric tests of NFacebookManager, whose results reach the native game as
 * returnResponseDataWithType calls with the arguments data, type and success. Each test clears the
 * faked Graph data, the active session and the default permissions, then starts the game, and
 * results are read in order through GameRun. The tests expect type 3 for login, 4 for logout, 5
 * for an extra permission, 0 for the friend list, 2 for user data, 7 and 6 for requests, 8 for an
 * inactive neighbour and 9 for a group check.
 */
package com.obterex.whatafarm.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.obterex.whatafarm.GameRun;
import com.obterex.whatafarm.WhatAFarm;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private static final String RESULT = "returnResponseDataWithType";
	private WhatAFarm game;

	@Before
	public void start() {
		// Reset before the start, so Graph answers, the session and permissions left by an earlier
		// test cannot leak into this one.
		Request.clearGraphData();
		Session.setActiveSession(null);
		NFacebookManager.defaultPermissions = "";
		game = GameRun.start(true).get();
	}

	/** The i-th result the game got: [data, type, success]. */
	private static List<Object> result(int i) throws Exception {
		// Waits until at least i+1 results exist, so result(1) waits for the second result,
		// counting login as the first.
		return GameRun.await(RESULT, i + 1).get(i).args;
	}

	/** All results, once the main looper and then the GL thread have run everything queued. */
	private List<NativeGame.Call> allResults() throws Exception {
		GameRun.settle();
		return NativeGame.calls(RESULT);
	}

	private static void login() throws Exception {
		NFacebookManager.loginFacebook();
		// Tests that call this expect login to be result 0.
		assertEquals(Arrays.asList("", 3, true), result(0));
	}

	@Test
	public void loginIsCachedAndLogoutIsSentOnce() throws Exception {
		NFacebookManager.loginFacebook();
		NativeGame.Call login = GameRun.await(RESULT, 1).get(0);
		assertEquals(Arrays.asList("", 3, true), login.args);
		// Results are delivered on the GL thread, not the caller's.
		assertEquals("GLThread", login.thread);
		assertTrue(NFacebookManager.isFBLogedin() && NFacebookManager.isFBSessionOpen());
		assertNotNull(NFacebookManager.getAccessToken());
		assertEquals(NFacebookManager.getFacebook().getAccessToken(), NFacebookManager.getAccessToken());

		// Clearing the active session shows that isFBLogedin follows the session;
		// initFaceBook(false) then restores it without a new login result.
		Session.setActiveSession(null);
		assertFalse(NFacebookManager.isFBLogedin());
		NFacebookManager.initFaceBook(false);
		assertTrue(NFacebookManager.isFBLogedin() && NFacebookManager.isFBSessionOpen());

		NFacebookManager.logoutFacebook();
		assertFalse(NFacebookManager.isFBLogedin() || NFacebookManager.isFBSessionOpen());
		// The second logout finds no session, so only one type 4 result is sent, which makes two
		// results with the login.
		NFacebookManager.logoutFacebook();
		assertEquals(Arrays.asList("", 4, true), result(1));
		assertEquals(2, allResults().size());
	}

	@Test
	public void defaultPermissionsAndExtraPermission() throws Exception {
		NFacebookManager.setDefaultPermissions("email,user_friends");
		login();
		assertTrue(NFacebookManager.hasPermission("email") && NFacebookManager.hasPermission("user_friends"));
		assertEquals("[email, user_friends]", NFacebookManager.getCurrentPermission());
		// False with only the default permissions, and true once publish_actions is granted.
		assertFalse(NFacebookManager.isPermissionsGranted());

		NFacebookManager.askExtraPermission("publish_actions");
		assertEquals(Arrays.asList("", 5, true), result(1));
		assertTrue(NFacebookManager.isPermissionsGranted());
	}

	@Test
	public void friendListAndUserData() throws Exception {
		login();
		// putGraphData fakes the answer for a Graph path; the friend list result is the data array
		// alone, without its wrapper.
		Request.putGraphData("me/friends", "{\"data\":[{\"id\":\"11\"},{\"id\":\"22\"}]}");
		Request.putGraphData("me", "{\"id\":\"7\"}");
		NFacebookManager.getFriendList();
		assertEquals(Arrays.asList("[{\"id\":\"11\"},{\"id\":\"22\"}]", 0, true), result(1));
		NFacebookManager.getUserData();
		assertEquals(Arrays.asList("{\"id\":\"7\"}", 2, true), result(2));
	}

	@Test
	public void dialogsCompleteAndARequestIsSent() throws Exception {
		login();
		NFacebookManager.postToWall("11", "http://farm/l", "http://farm/p.png", "Title", "Desc");
		NFacebookManager.postToWallWithWebDialog("11", "http://farm/l", "http://farm/p.png", "Title", "Desc");
		NFacebookManager.getNoGameFriends();
		NFacebookManager.sendRequestForGifts("7", "11", "A gift");
		NFacebookManager.sendRequest("11", "Help me");
		// Of the five calls only sendRequest reports a result; the other four only show web
		// dialogs, and all five dialogs end up closed.
		assertEquals(Arrays.asList("", 7, true), result(1));
		assertEquals(2, allResults().size());
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(5, dialogs.size());
		for (Dialog dialog : dialogs) {
			assertTrue(dialog instanceof WebDialog && !dialog.isShowing());
		}
	}

	@Test
	public void requestToManyHandsOnItsIdTypeAndRecipients() throws Exception {
		login();
		NFacebookManager.sendRequest("11,22", "Help me", "gift");
		List<Object> result = result(1);
		assertEquals(Arrays.asList(6, true), result.subList(1, 3));
		// The data is a JSON array of a 15-digit request id, the type and the recipient ids as
		// numbers, for example [123456789012345,"gift",[11,22]].
		assertTrue((String) result.get(0), ((String) result.get(0)).matches("\\[[1-9][0-9]{14},\"gift\",\\[11,22\\]\\]"));
	}

	@Test
	public void inactiveNeighbourStillAFriendIsSentARequest() throws Exception {
		login();
		// An fql answer listing uid2 11 means the neighbour is still a friend, so one request
		// dialog is shown and type 8 succeeds.
		Request.putGraphData("fql", "{\"data\":[{\"uid2\":\"11\"}]}");
		NFacebookManager.inactiveNeighbour("11", "u7", "Come back");
		assertEquals(Arrays.asList("", 8, true), result(1));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void groupCheck() throws Exception {
		login();
		Request.putGraphData("123", "{\"id\":\"123\"}");
		NFacebookManager.checkIsInGroup("123");
		assertEquals(Arrays.asList("", 9, true), result(1));
	}

	@Test
	public void withoutGraphDataFriendListAndGroupCheckFail() throws Exception {
		login();
		NFacebookManager.getFriendList();
		// With no Graph data, the friend list fails with null data and the group check fails with
		// empty data.
		assertEquals(Arrays.asList(null, 0, false), result(1));
		NFacebookManager.checkIsInGroup("456");
		assertEquals(Arrays.asList("", 9, false), result(2));
	}

	@Test
	public void notAFriendIsReportedAndNotAsked() throws Exception {
		login();
		// An empty fql answer makes type 8 fail with no dialog shown.
		Request.putGraphData("fql", "{\"data\":[]}");
		NFacebookManager.inactiveNeighbour("11", "u7", "Come back");
		assertEquals(Arrays.asList("", 8, false), result(1));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void loggedOutRequestFails() throws Exception {
		// There is no login first, so the request fails at once with type 7.
		NFacebookManager.sendRequest("11", "Help me");
		assertEquals(Arrays.asList("", 7, false), result(0));
	}

	@Test
	public void appEventsAreLoggedWithTheirParameters() {
		NFacebookManager.FBAppEventLevelChange("12");
		NFacebookManager.FBAppEventPurchased(1.99, "coins", "USD", true);
		NFacebookManager.FBAppEventSpendRC(5);
		NFacebookManager.FBAppEventExpansion("farm2");
		NFacebookManager.FBAppeventTutorialFinish(false);
		List<AppEventsLogger.LoggedEvent> events = game.getAppEventsLogger().getLoggedEvents();
		assertEquals(5, events.size());
		// Booleans arrive as "1" and "0" under fb_success, and only the purchase and spent-credit
		// events carry a value to sum.
		assertEvent(events.get(0), "fb_mobile_level_achieved", null, "fb_level", "12");
		assertEvent(events.get(1), "fb_mobile_purchase", 1.99, "fb_currency", "USD", "fb_content_id", "coins", "fb_success", "1");
		assertEvent(events.get(2), "fb_mobile_spent_credits", 5.0);
		assertEvent(events.get(3), "fb_mobile_content_view", null, "fb_content_id", "farm2");
		assertEvent(events.get(4), "fb_mobile_tutorial_completion", null, "fb_success", "0");
	}

	private static void assertEvent(AppEventsLogger.LoggedEvent event, String name, Double value, String... params) {
		assertEquals(name, event.name);
		assertEquals(value, event.valueToSum);
		// Parameters come as name and value pairs, so their count is half of params; a null bundle
		// counts as zero.
		assertEquals(params.length / 2, event.parameters == null ? 0 : event.parameters.size());
		for (int i = 0; i < params.length; i += 2) {
			assertEquals(params[i + 1], event.parameters.getString(params[i]));
		}
	}
}
