// Stand-in for the native game's side of GoogleInAppHandler (stubs/), see NativeGame.
package nativegame;

import com.obterex.whatafarm.googleInapp.GoogleInAppHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both calls are only recorded, unlike the game's native methods.
 */
@Implements(GoogleInAppHandler.class)
public class ShadowGoogleInAppHandler {

	@Implementation
	protected void onLoadIAPInfoJNI(String msg) {
		NativeGame.record("onLoadIAPInfoJNI", msg);
	}

	@Implementation
	protected static void onPurchaseFinishedJNI(String data, int type, boolean isSuccess, String signedData,
			String originalSignature) {
		NativeGame.record("onPurchaseFinishedJNI", data, type, isSuccess, signedData, originalSignature);
	}
}
