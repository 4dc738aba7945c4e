// Stand-in for the native game's side of GcmController (stubs/), see NativeGame.
package nativegame;

import com.obterex.whatafarm.GcmController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GcmController.class)
public class ShadowGcmController {

	@Implementation
	protected void deviceToken(String deviceToken) {
		NativeGame.record("deviceToken", deviceToken);
	}

	@Resetter
	public static void reset() {
		NativeGame.reset();
	}
}
