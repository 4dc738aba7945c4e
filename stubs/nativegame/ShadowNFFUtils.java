// Stand-in for the native game's side of NFFUtils (stubs/), see NativeGame.
package nativegame;

import com.obterex.whatafarm.Native.NFFUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NFFUtils.class)
public class ShadowNFFUtils {

	@Implementation
	protected static void onMessageButtonClick(int responseHandler, int ok, int buttonIndex, int userDataHandle) {
		NativeGame.record("onMessageButtonClick", responseHandler, ok, buttonIndex, userDataHandle);
	}
}
