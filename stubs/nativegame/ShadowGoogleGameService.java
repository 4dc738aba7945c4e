// Stand-in for the native game's side of GoogleGameService (stubs/), see NativeGame.
package nativegame;

import com.obterex.whatafarm.GoogleGameService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleGameService.class)
public class ShadowGoogleGameService {

	@Implementation
	protected static void onGoogleGameServerConnect(boolean succ) {
		NativeGame.record("onGoogleGameServerConnect", succ);
	}

	@Implementation
	protected static void onResolveGoogleGameServerConnect() {
		NativeGame.record("onResolveGoogleGameServerConnect");
	}
}
