// Stand-in for the native game's side of NFacebookManager (stubs/), see NativeGame.
package nativegame;

import com.obterex.whatafarm.Native.NFacebookManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NFacebookManager.class)
public class ShadowNFacebookManager {

	@Implementation
	protected void returnResponseDataWithType(String data, int responseType, boolean responseSucess) {
		NativeGame.record("returnResponseDataWithType", data, responseType, responseSucess);
	}
}
