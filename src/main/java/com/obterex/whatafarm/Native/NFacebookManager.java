/*
 * Bridges the game to the Facebook Android SDK: static methods open and close the SDK's active
 * Session, run Graph requests, show request and feed web dialogs, and log app events. Graph
 * requests and dialogs are posted to the UI thread of the WhatAFarm activity, and their results
 * arrive later in SDK callbacks. Each result sent back to the game goes through onResponse, which
 * moves to the GL thread and hands the native returnResponseDataWithType a data string, a numeric
 * response type and a success flag. Shared state is the SDK's active session, the static
 * defaultPermissions read when a login opens, and the singleton's isAskingExtraPermission flag,
 * which askExtraPermission sets and statusCallBack clears.
 */
package com.obterex.whatafarm.Native;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.obterex.whatafarm.WhatAFarm;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton for its instance methods, while most entry points are static and reach the
 * instance through sharedInstance.
 */
public class NFacebookManager {
	/**
	 * Created lazily by sharedInstance, and also replaced by every constructor call, so the most
	 * recently constructed object is the one all callbacks reach.
	 */
	static NFacebookManager s_instance = null;
	/**
	 * Read only when openSessionWithAllowLoginUI takes the login-UI branch; a non-empty value is
	 * passed to setPermissions as a single string. setDefaultPermissions never sets it to null.
	 */
	public static String defaultPermissions = "";
	/**
	 * Set by askExtraPermission and cleared by statusCallBack on OPENED_TOKEN_UPDATED, which then
	 * reports type 5; token updates while it is false send no response.
	 */
	public boolean isAskingExtraPermission = false;
	
	public static NFacebookManager sharedInstance()
	{
		// Created on first use; later calls return the same object unless the constructor runs
		// again.
		if (s_instance == null)
		{
			s_instance = new NFacebookManager();
		}
		return s_instance;
	}
	
	public NFacebookManager()
	{
		// Registers the new object as the shared instance, since onResponse and every callback
		// here go through sharedInstance.
		s_instance = this;
	}
	
	/**
	 * Passing false only restores a cached session; true may show the login screen.
	 */
	public static void initFaceBook(boolean isShowLoginUI) {
		openSessionWithAllowLoginUI(isShowLoginUI);
	}
	/**
	 * Two paths: if a session is already open, or the caller wants no UI, the SDK reopens the
	 * active session from its token cache, and no statusCallBack is attached there, so this code
	 * sends no type 3 response on that path. Otherwise a session is opened for read with login UI
	 * allowed, and statusCallBack reports the outcome as type 3.
	 */
	@SuppressWarnings("deprecation")
	public static void openSessionWithAllowLoginUI(final boolean showLoginUI) {
		Log.i("BV-Facebook", "openSessionWithAllowLoginUI " + showLoginUI);
		Session session = Session.getActiveSession();
		if ((session !=null && session.isOpened()) || !showLoginUI) {
			Log.i("BV-Facebook", "robin:: get session from cache");
			Session.openActiveSessionFromCache(WhatAFarm.sharedInstance());
		}
		else {
			// A session in CREATED_TOKEN_LOADED already holds a cached token and is reused; any
			// other state, or no session at all, gets a fresh Session.
			if (session == null || !session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Log.i("BV-Facebook", "FB Open Session create a new session");
				session = new Session(WhatAFarm.sharedInstance());
			}
			// Made active before opening, so getActiveSession returns it while the open is still
			// in progress.
			Session.setActiveSession(session);
			Session.OpenRequest openRequest = new Session.OpenRequest(WhatAFarm.sharedInstance());
			Log.i("BV-Facebook", "FB openForRead, defaultPermissions: " + defaultPermissions);
			// A null or empty value leaves the request without explicit permissions.
			if (defaultPermissions != null && defaultPermissions.length() > 0) {
				openRequest.setPermissions(defaultPermissions);
			}
			statusCallBack statusCallback = new statusCallBack();
			openRequest.setCallback(statusCallback);
			// Asynchronous; the outcome reaches statusCallBack later rather than being returned
			// here.
			session.openForRead(openRequest);
		}
	}
	
	/**
	 * Same check as isFBSessionOpen: false with no active session, otherwise whether that session
	 * is opened.
	 */
	public static boolean isFBLogedin(){
		Session session = Session.getActiveSession();
		if (session != null) {
			return session.isOpened();
		}
		else
		{
			return false;
		}
	}
	
	public static void loginFacebook() { 
		initFaceBook(true);
	}
	
	/**
	 * Expects an active session; call only after a login or a cache open has set one.
	 */
	public static String getAccessToken(){
		return Session.getActiveSession().getAccessToken();
	}
	
	/**
	 * Returns the permission list's toString text, or an empty string when there is no active
	 * session.
	 */
	public static String getCurrentPermission() {
		if (Session.getActiveSession() != null) {
			return Session.getActiveSession().getPermissions().toString();
		}
		else{
			return "";
		}
	}
	
	/**
	 * Checks only for publish_actions, not for the permissions held in defaultPermissions.
	 */
	public static boolean isPermissionsGranted() {
		Session session = Session.getActiveSession();
		return sessionHasNeededPublicPermissions(session);
	}
	
	private static boolean sessionHasNeededPublicPermissions(Session session) {
        return session != null &&
                session.getPermissions().contains("publish_actions");
    }
	
	public static Session getFacebook() {
		return Session.getActiveSession();
	}

	/**
	 * Does nothing, and sends no response, when there is no session or it is already closed.
	 * Otherwise the cached token is cleared, the active session is dropped, and logout success is
	 * reported as type 4 with empty data.
	 */
	public static void logoutFacebook() {
		Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
            Session.setActiveSession(null);
            sharedInstance().onResponse("", 4, true);
        }
	}

	public static boolean isFBSessionOpen() {
		Session s = Session.getActiveSession();
		if (s != null) {
			return s.isOpened();
		}
		else {
			return false;
		}
	}

	/**
	 * The request's callback passes the friends' "data" array as JSON text to
	 * onFetchingGameFriendsDataComplete, which reports type 0; only id, name, gender and picture
	 * are asked for.
	 */
	public static void getFriendList() {
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
	        @Override
	        public void run()
	        {
				//request all fb friends
	        	Bundle params = new Bundle();
	        	params.putString("fields", "id,name,gender,picture");
	        	
	    		Request friendRequest = new Request(Session.getActiveSession(), "me/friends", params, HttpMethod.GET, new Request.Callback() {
					
					@Override
					public void onCompleted(Response response) {
						Log.i("BV-Facebook", "Morgan:: Success in getFriendList response " + response.toString());
						GraphObject jGraph = response.getGraphObject();
						if (jGraph == null) {
							// A missing graph object reports failure as game friends (type 0), as a
							// JSON parse error in the catch below does.
							NFacebookManager.sharedInstance().onFetchingGameFriendsDataComplete(null);
						}
						else {
							JSONObject innerJSONObject = jGraph.getInnerJSONObject();
							JSONArray dataArray;
							try {
								// getJSONArray throws JSONException when "data" is missing or not
								// an array, and the catch turns that into a failure report.
								dataArray = innerJSONObject.getJSONArray("data");
								Log.i("BV-Facebook", "Morgan:: Success in NoGameFriends" + dataArray.toString());
								NFacebookManager.sharedInstance().onFetchingGameFriendsDataComplete(dataArray.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								NFacebookManager.sharedInstance().onFetchingGameFriendsDataComplete(null);
							}
						}
					}
				});
	    		// executeBatchAsync returns at once; onCompleted runs when the response arrives.
	    		Request.executeBatchAsync(friendRequest);
	        }
	    });

	}
	
	void onFBLoggedIn(boolean isSuccess)
	{
	}
	
	void onGotGameFriends() {
		Log.i("BV-Facebook", "Morgan:: onGotGameFriends java side");
	}
	
	/**
	 * Success is judged only by data being non-null, and the string is passed through unchanged,
	 * null included.
	 */
	public void onFetchingGameFriendsDataComplete(String data) {
		Log.i("BV-Facebook", "Morgan::  onFetchingGameFriendsDataComplete");
		if (data != null) {
			onResponse(data, 0, true);
		}
		else{
			onResponse(data, 0, false);
		}
	}
	
	/**
	 * Not read by the request-dialog methods: each builds its own bundle, so two quick calls each
	 * show their own params.
	 */
	public static Bundle params = null;
	/**
	 * Opens the requests dialog limited to people who do not use the app. The listener only logs
	 * errors, so no response type is sent to the native side for this dialog.
	 */
	@SuppressWarnings("deprecation")
	public static void getNoGameFriends() {
		Log.i("BV-Facebook", "No game friends");
		Bundle params = new Bundle();
		params.putString("filters", "app_non_users");
		params.putString("message", "barn voyage");

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
			@Override
			public void run()
			{
				// Create the webdialog
				WebDialog.RequestsDialogBuilder requestsDialog = new WebDialog.RequestsDialogBuilder(WhatAFarm.sharedInstance(),
						Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
										   FacebookException error) {
						if (error != null) {
							Log.d("BV-Facebook", "getNoGameFriends error values = " + values);
							Log.d("BV-Facebook", "getNoGameFriends error = " + error);
						}
					}
				});

				// Start the dialog
				requestsDialog.build().show();
			}
		});
	}
	
	/**
	 * Every result path in this class ends here. The Runnable is queued on the GL thread, so the
	 * native call runs there after this method returns; data may be null or empty, and
	 * responseType selects one of the meanings listed below returnResponseDataWithType.
	 */
	public void onResponse(final String data, final int responseType, final boolean responseSucess) {
		WhatAFarm.sharedInstance().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				NFacebookManager.sharedInstance().returnResponseDataWithType(data, responseType, responseSucess);
			}
		});
	}
	
	/**
	 * Native method reached through JNI; onResponse calls it only from the GL thread.
	 */
	public native void returnResponseDataWithType(String data, int responseType, boolean responseSucess);
	//  0 for game friends, 1 for no game friends, 2 for me-user-data, 3 for login complete, 4 for logout complete,
	//  5 for extra permission granted, 6 for request to all, 7 for send request, 8 for inactive neighbour, 9 for group check
	public void onFetchingNoGameFriendsDataComplete(String data, boolean isResponseSuccess)
	{
		onResponse(data, 1, isResponseSuccess);
	}
	
	/**
	 * Same flow as getFriendList but for the current user's own fields, ending in
	 * onFetchingMeUserDataComplete with type 2.
	 */
	public static void getUserData() {
		Bundle params = new Bundle();
		params.putString("fields", "id,name,email,gender,picture,age_range");

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
	        @Override
	        public void run()
	        {
	    		Request friendRequest = new Request(Session.getActiveSession(), "me", params, HttpMethod.GET, new Request.Callback() {
					
					@Override
					public void onCompleted(Response response) {						
						Log.i("BV-Facebook", "Morgan:: Me User Data " + response);
						GraphObject jGraph = response.getGraphObject();
						if (jGraph == null) {
							// A null result is passed on as a failure.
							NFacebookManager.sharedInstance().onFetchingMeUserDataComplete(null);
						}
						else {
							JSONObject jObject;
							try {
								jObject = jGraph.getInnerJSONObject();
								Log.i("BV-Facebook", "Morgan:: Success in NoGameFriends" + jObject.toString());
								NFacebookManager.sharedInstance().onFetchingMeUserDataComplete(jObject.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	    		Request.executeBatchAsync(friendRequest);
	        }
	    });
	}
	
	/**
	 * For example, a null userData reports type 2 with success false and null data.
	 */
	public void onFetchingMeUserDataComplete(String userData)
	{
		onResponse(userData, 2, userData != null);
	}

	/**
	 * Shows a feed dialog prefilled from the arguments, with "to" aimed at the given user. The
	 * listener only logs a non-null result bundle, so nothing is reported to the native side.
	 */
	public static void postToWall(String toSnsId, String link, String pic,String title,String desc)
	{
		Log.i("BV-Facebook", "Morgan:: NfacebookManager postToWall passed string are "+ toSnsId + "--" + link + "--" + pic + "--" + title + "--" + desc);
		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("description", desc);
		params.putString("link", link);
		params.putString("picture", pic);
		params.putString("to", toSnsId);

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
	        @Override
	        public void run()
	        {
				WebDialog feedDialog = new WebDialog.FeedDialogBuilder(WhatAFarm.sharedInstance(), Session.getActiveSession(),params)
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

			        @Override
			        public void onComplete(Bundle values, FacebookException error) {
				       if (values != null) {
			        		Log.d("BV-Facebook","QBFB:: postToWall sucess in posting"+values.toString());
				       }
			        }
		        }).build();
		        feedDialog.show();
	        }
	    });
	}

	/**
	 * Builds the same feed dialog as postToWall; only the log text differs.
	 */
	public static void postToWallWithWebDialog(String toSnsId, String link, String pic,String title,String desc)
	{
		Log.i("BV-Facebook", "Morgan:: NfacebookManager postToWallWithWebDialog passed string are "+ toSnsId + "--" + link + "--" + pic + "--" + title + "--" + desc);
        Bundle params = new Bundle();
        params.putString("name", title);
        params.putString("description", desc);
        params.putString("link", link);
        params.putString("picture", pic);
        params.putString("to", toSnsId);

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
	        @Override
	        public void run()
	        {
				WebDialog feedDialog = new WebDialog.FeedDialogBuilder(WhatAFarm.sharedInstance(), Session.getActiveSession(),params)
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

			        @Override
			        public void onComplete(Bundle values, FacebookException error) {
				        if (values != null) {
			        		Log.d("postToWall","QBFB:: postToWallWithWebDialog sucess in posting"+values.toString());
				        }
			        }
		        }).build();
		        feedDialog.show();
	        }
	    });
	}





	/**
	 * Opens an app-requests dialog for one recipient and reports the outcome as type 7 through
	 * onSendRequest.
	 */
	@SuppressWarnings("deprecation")
	public static void sendRequest(String toSnsId, String message)
	{
		// The bundle is built on the caller's thread and read later on the UI thread.
		final Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("to", toSnsId);
		params.putString("method", "apprequests");

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
			@Override
			public void run()
			{
				WebDialog.RequestsDialogBuilder requestsDialog = new WebDialog.RequestsDialogBuilder(WhatAFarm.sharedInstance(), Session.getActiveSession(),params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (values != null) {
							Log.i("", "Morgan:: Facebook NFacebookManager.send request to a particular friend." + values.toString());
							// A non-null but empty result bundle, whose text is Bundle[{}], counts
							// as not sent, like a null bundle; any key in it counts as success.
							if (values.toString().equals("Bundle[{}]")) {
								NFacebookManager.sharedInstance().onSendRequest(false);
							}
							else{
								NFacebookManager.sharedInstance().onSendRequest(true);
							}
						}
						else{
							NFacebookManager.sharedInstance().onSendRequest(false);
						}
					}
				});
				requestsDialog.build().show();

			}
		});
	}

	/**
	 * Called by inactiveNeighbour once the friendship check passes; same dialog as sendRequest but
	 * with an extra toUid parameter, and the outcome is reported as type 8.
	 */
	public static void sendInActiveRequest(String toSnsId, String message,String toUid)
	{
		final Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("to", toSnsId);
		params.putString("toUid", toUid);
		params.putString("method", "apprequests");

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
			@Override
			public void run()
			{
				WebDialog.RequestsDialogBuilder requestsDialog = new WebDialog.RequestsDialogBuilder(WhatAFarm.sharedInstance(), Session.getActiveSession(),params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (values != null) {
							Log.i("", "Morgan:: Facebook NFacebookManager.send request to a particular friend." + values.toString());
							if (values.toString().equals("Bundle[{}]")) {
								NFacebookManager.sharedInstance().onFetchinginactiveNeighbour(false);
							}
							else{
								NFacebookManager.sharedInstance().onFetchinginactiveNeighbour(true);
							}
						}
						else{
							NFacebookManager.sharedInstance().onFetchinginactiveNeighbour(false);
						}
					}
				});
				requestsDialog.build().show();

			}
		});

	}

	public void onSendRequest(boolean sendRequestResponse)
	{
		Log.i("", "Morgan:: Nfacebookmanager onSendRequestComplete");
		onResponse("", 7, sendRequestResponse);
	}

	/**
	 * Sends a frictionless app request carrying player_id in "data". The listener only logs, so no
	 * response type is sent for gifts.
	 */
	@SuppressWarnings("deprecation")
	public static void sendRequestForGifts(String player_id, String to, String message) {
		Log.i("", "Morgan:: sendRequest player id and data are --- " + player_id + to + "---" + message);
		final Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("to", to);
		params.putString("data", player_id);
		params.putString("frictionless", "1");
		params.putString("method", "apprequests");

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
			public void run()
			{
				WebDialog.RequestsDialogBuilder requestsDialog = new WebDialog.RequestsDialogBuilder(WhatAFarm.sharedInstance(), Session.getActiveSession(),params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (values != null) {
							Log.i("", "Morgan:: Facebook sendRequestForGifts complete callback" + values.toString());
						}
					}
				});
				requestsDialog.build().show();
			}
		});
	}

	/**
	 * Type 6; data is null on failure and the built array text on success.
	 */
	public void onSendRequestAllComplete(String data,boolean responseSucess)
	{
		Log.i("", "Morgan:: Nfacebookmanager onSendRequestAllComplete");
		onResponse(data, 6, responseSucess);
	}

	/**
	 * Requests dialog to a comma-separated list of ids. On success it reports type 6 with an array
	 * text holding the request id, the type and the recipient ids; an empty or null result bundle
	 * reports type 6 false with null data.
	 */
	@SuppressWarnings("deprecation")
	public static void sendRequest(String toSnsIds,String message,String type)
	{
		Log.i("", "Morgan:: sendRequest player id and data are --- " +  toSnsIds + "---" + message + "---" + type);
		final Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("to", toSnsIds);
		params.putString("type", type);
		params.putString("frictionless", "1");
		params.putString("method", "apprequests");

		// Split only to bound the loop below; the dialog itself gets the whole comma-separated
		// string.
		final String[] commaSepratedList = toSnsIds.split(",");

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
			public void run()
			{

				WebDialog.RequestsDialogBuilder requestsDialog = new WebDialog.RequestsDialogBuilder(WhatAFarm.sharedInstance(), Session.getActiveSession(),params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (values != null) {
							Log.i("", "QBFB:: inviting  all friends" + values.toString());
							if (values.toString().equals("Bundle[{}]")) {
								NFacebookManager.sharedInstance().onSendRequestAllComplete(null,false);
							}
							else{
								// Worked example: request "5551", type "gift", to[0] "11" and
								// to[1] "22" give [5551,"gift",[11,22]], since appendQuotes leaves
								// digit-only values bare and quotes the rest.
								String response = "[";
								response = NFacebookManager.sharedInstance().appendQuotes(response, values.getString("request"));
								response = response + ","; 
								response = NFacebookManager.sharedInstance().appendQuotes(response, type);
								response = response + ",";
								response = response + "[";
								boolean comma = false;
								// Reads the "to[i]" keys in order, at most one per id passed in, and
								// stops at the first missing one when the user picked fewer
								// recipients.
								for (int i=0;i< commaSepratedList.length && values.containsKey("to[" + i + "]");i++){
									// Puts a separator before every id after the first, so one
									// recipient gives [11] and none gives [].
									if(comma){
										response = response + ",";
									}
									String toValue = values.getString("to[" + i + "]");
									response = NFacebookManager.sharedInstance().appendQuotes(response, toValue);
									comma = true;
								}
								response = response + "]";
								response = response + "]";
								Log.i("","Morgan:: NfacebookManager SendRequest = " + response);
								NFacebookManager.sharedInstance().onSendRequestAllComplete(response,true);
							}
						}
						else{
							NFacebookManager.sharedInstance().onSendRequestAllComplete(null,false);
						}
					}
				});

				requestsDialog.build().show();
			}
		});

	}

	/**
	 * For example, appending "42" to "[" gives [42, while "abc" is added inside double quotes; a
	 * null second argument is not numeric and becomes the quoted text null.
	 */
	public String appendQuotes(String toAppendWith,String appendThis) {
		if (isNumeric(appendThis)) {
			return toAppendWith + appendThis;
		}
		else{
			return toAppendWith + "\"" + appendThis + "\"";
		}
	}

	/**
	 * True only for a non-empty string made entirely of the ASCII digits 0 to 9; null, "", "-5"
	 * and "1.5" are false. Length is not limited, so a 30-digit string is true.
	 */
	public static boolean isNumeric(String s) {  
		boolean isNumeric = false;
		try {
			if (s != null) {
				int count = s.length();
				if (count > 0) {
					isNumeric = true;
					for (int i=0; i<count; i++) {
						char c = s.charAt(i);
						if (c < '0' || c > '9') {
							isNumeric = false;
							break;
						}
					}
				}
			}
		} catch (Exception e){
		}
		
		return isNumeric;  
	}

	/**
	 * Type 8 with empty data, sent both when the friend check fails and when the invite dialog
	 * finishes.
	 */
	public void onFetchinginactiveNeighbour(boolean response) {
		Log.i("BV-Facebook", "Morgan::  onFetchinginactiveNeighbour");
		onResponse("", 8, response);
	}

	/**
	 * An FQL query asks whether toPlatformId is in the current user's friend list. At least one
	 * row leads to sendInActiveRequest, whose dialog reports type 8; zero rows, a response error
	 * or bad JSON report type 8 false at once.
	 */
	public static void inactiveNeighbour(final String toPlatformId, final String toUid, final String message) {
		Log.i("BV-Facebook", "Jordan:: onGotGameFriends java side");
		String query = "SELECT uid2 from friend where uid1=me() and uid2=" + toPlatformId;
		Bundle params = new Bundle();
		params.putString("q", query);

		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
	        @Override
	        public void run()
	        {
				Request friendRequest = new Request(Session.getActiveSession(), "/fql", params, HttpMethod.GET, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					Log.i("BV-Facebook", "Morgan:: inactiveNeighbour"+response.toString());
					GraphObject jGraph = response.getGraphObject();
					// No graph object, an error or malformed data is reported as a failure (type 8).
					if (jGraph == null) {
						NFacebookManager.sharedInstance().onFetchinginactiveNeighbour(false);
					}
					else{
						JSONObject data = jGraph.getInnerJSONObject();
						JSONArray dataArry;
						try {
		    				if (response.getError() == null) {
		    					dataArry = data.getJSONArray("data");
		    					if(dataArry.length() > 0){
		    						// sendInActiveRequest posts its dialog to the UI thread again,
		    						// so the type 8 result comes later from that dialog's
		    						// listener.
		    						NFacebookManager.sendInActiveRequest(toPlatformId, message, toUid);
		    					}
		    					else{
		    						NFacebookManager.sharedInstance().onFetchinginactiveNeighbour(false);
		    					}
		    				}
		    				else{
		    					NFacebookManager.sharedInstance().onFetchinginactiveNeighbour(false);
		    				}
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    				NFacebookManager.sharedInstance().onFetchinginactiveNeighbour(false);
		    			}
					}
				}
			});
			Request.executeBatchAsync(friendRequest);
	        }
	    });
	}

	/**
	 * Each FBAppEvent method does nothing when the activity has no AppEventsLogger.
	 */
	public static void FBAppEventLevelChange(String level){
		Log.d("BV-Facebook", "casey:::  FBAppEventLevelChange, level:" + level);
		if (WhatAFarm.sharedInstance().getAppEventsLogger() != null) {
			Bundle parameters = new Bundle();
			parameters.putString("fb_level", level);
			WhatAFarm.sharedInstance().getAppEventsLogger().logEvent("fb_mobile_level_achieved", parameters);
		}
	}
	
	/**
	 * price is logged as the event's value to sum, and success becomes "1" or "0" in fb_success.
	 */
	public static void FBAppEventPurchased(double price, String itemId, String currency, boolean success){
		Log.d("BV-Facebook", "casey:::  FBAppEventPurchased");
		if (WhatAFarm.sharedInstance().getAppEventsLogger() != null) {
			Bundle parameters = new Bundle();
			parameters.putString("fb_currency", currency);
			parameters.putString("fb_content_id", itemId);
			if (success) {
				parameters.putString("fb_success", "1");
			}
			else
			{
				parameters.putString("fb_success", "0");
			}
			
			WhatAFarm.sharedInstance().getAppEventsLogger().logEvent("fb_mobile_purchase", price, parameters);
		}
	}
	
	/**
	 * Logs only a value, with no parameter bundle.
	 */
	public static void FBAppEventSpendRC(double numberRC){
		Log.d("", "casey:::  FBAppEventSpendRC, num = " + numberRC);
		if (WhatAFarm.sharedInstance().getAppEventsLogger() != null) {
			WhatAFarm.sharedInstance().getAppEventsLogger().logEvent("fb_mobile_spent_credits", numberRC);
		}
	}
	
	public static void FBAppEventExpansion(String expansionId){
		Log.d("", "casey:::  FBAppEventExpansion, itemId = " + expansionId);
		if (WhatAFarm.sharedInstance().getAppEventsLogger() != null) {
			Bundle parameters = new Bundle();
			parameters.putString("fb_content_id",expansionId);
			WhatAFarm.sharedInstance().getAppEventsLogger().logEvent("fb_mobile_content_view", parameters);
		}
	}
	
	public static void FBAppeventTutorialFinish(boolean success){
		Log.d("", "casey:::  FBAppeventTutorialFinish, success = " + success);
		if (WhatAFarm.sharedInstance().getAppEventsLogger() != null) {
			Bundle parameters = new Bundle();
			if (success) {
				parameters.putString("fb_success", "1");
			}
			else {
				parameters.putString("fb_success", "0");
			}
			
			WhatAFarm.sharedInstance().getAppEventsLogger().logEvent("fb_mobile_tutorial_completion", parameters);
		}
	}
	
	/**
	 * GETs the Graph object at groupId with no parameters. Success is judged only by the absence
	 * of an error, the body is not read, and the result is reported as type 9.
	 */
	public static void checkIsInGroup(final String groupId){
		Log.i("BV-Facebook", "casey:::  checkIsInGroup, groupId = " + groupId);
		
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable()	{
	        @Override
	        public void run()
	        {
	    		Request req = new Request(Session.getActiveSession(), groupId, null, HttpMethod.GET, new Request.Callback() {
	    			
					@Override
					public void onCompleted(Response response) {						

						Log.i("BV-Facebook", "NFacebookManager::checkIsInGroup, response" + response.toString());
						
						if (response.getError()==null) {
							NFacebookManager.sharedInstance().onCheckGroupIdResponse(true);
						}
						else
						{
							NFacebookManager.sharedInstance().onCheckGroupIdResponse(false);
						}
					}
				});
	    		Request.executeBatchAsync(req);
	        }
	    });
	}
	
	public void onCheckGroupIdResponse(boolean response) {
		Log.i("BV-Facebook", "onCheckGroupIdResponse, response = " + response);
		onResponse("", 9, response);
	}
	
	/**
	 * Reset to "" first, so a null or empty argument removes any earlier permissions. The value
	 * takes effect at the next login-UI open, not for a session that is already open.
	 */
	public static void setDefaultPermissions(String sPermissions) {
		Log.i("BV-Facebook", "FB java setDefaultPermissions called, sPermissions: " + sPermissions);	
		defaultPermissions = "";
       	if(sPermissions == null || sPermissions.length() == 0)
       	{
       		Log.i("BV-Facebook", "FB java setDefaultPermissions called, sPermissions is emtpy ");	
       	}
       	else
       	{
       		defaultPermissions = sPermissions;
       		Log.i("BV-Facebook", "FB java setDefaultPermissions called, defaultPermissions: " + defaultPermissions);	
       	}
		
	}
	
	/**
	 * False with no active session or with a null permission list.
	 */
	public static boolean hasPermission(String permission){
		Session s = Session.getActiveSession();
		if (s != null) {
			List<String> permissions = Session.getActiveSession().getPermissions();
			if (permissions != null) {
				return  permissions.contains(permission);
			}
		}
		
		return false;
	}
	
	/**
	 * Asks for publish permissions on the active session; with no session nothing happens and no
	 * response follows. statusCallBack reports type 5 when the token update arrives while the flag
	 * is set.
	 */
	@SuppressWarnings("deprecation")
	public static void askExtraPermission(String permission) {
		Session session = Session.getActiveSession();
		if (session != null) {
			List<String> permissions = Arrays.asList(permission);
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(WhatAFarm.sharedInstance(), permissions);
			session.requestNewPublishPermissions(newPermissionsRequest);
			NFacebookManager.sharedInstance().isAskingExtraPermission = true;
		}
	}
}

// Reports login results and granted extra permissions back to the native side
class statusCallBack implements Session.StatusCallback {

	/**
	 * Handles the session's state changes. An exception counts as a login failure: the active
	 * session is dropped and type 3 false is reported. OPENED reports type 3 true,
	 * CLOSED_LOGIN_FAILED reports type 3 false, CLOSED only drops the active session, and the
	 * remaining states just log.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {

		if (exception != null) {
			Log.d("BV-Facebook", "Taylor:: Exception1 is "+exception);
			Session.setActiveSession(null);
        	NFacebookManager.sharedInstance().onResponse("", 3, false);
		} else {
			switch (state) {
			case CREATED:
				Log.d("BV-Facebook", "Taylor:: State is CREATED1");
				break;
			case OPENING:
				Log.d("BV-Facebook", "Taylor:: State is OPENING1");
				break;
			case OPENED:
	        	Log.d("BV-Facebook", "Taylor:: State is OPENED1");
	        	// Makes the opened session the active one before reporting, so getters called
	        	// after the native side reacts find it.
	        	Session.setActiveSession(session);
	        	NFacebookManager.sharedInstance().onResponse("", 3, true);
				break;
			case OPENED_TOKEN_UPDATED:
				Log.d("BV-Facebook", "Taylor:: State is OPENED_TOKEN_UPDATED1]");
				// Only a token update while askExtraPermission is pending gets reported; clearing
				// the flag means each such request reports at most once.
				if (NFacebookManager.sharedInstance().isAskingExtraPermission) {
					Log.d("FB", "FB statusCallBack State, askExtraPermission finished");
					NFacebookManager.sharedInstance().isAskingExtraPermission = false;
					NFacebookManager.sharedInstance().onResponse("", 5, true);
				}
				break;
			case CLOSED:
				Log.d("BV-Facebook", "Taylor:: State is CLOSED1");
				Session.setActiveSession(null);
				break;
			case CLOSED_LOGIN_FAILED:
				Log.d("BV-Facebook", "Taylor:: State is CLOSED_LOGIN_FAILED1");
        		Session.setActiveSession(null);
				NFacebookManager.sharedInstance().onResponse("", 3, false);
				break;
			case CREATED_TOKEN_LOADED:
				Log.d("BV-Facebook", "Taylor:: State is CREATED_TOKEN_LOADED1");
				break;
			}
		}
	}
}
