// Stand-in for the cocos2d-x engine's GL view (stubs/): a plain view that is paused and resumed;
// it draws nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	private boolean mPaused = false;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	public boolean isPaused() {
		return mPaused;
	}
}
