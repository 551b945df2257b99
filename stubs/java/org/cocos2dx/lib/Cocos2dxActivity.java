/*
 * Stand-in for cocos2d-x's Cocos2dxActivity, the engine's activity (the engine itself is not
 * rebuilt here). It draws nothing: runOnGLThread runs the runnable on the calling thread, where
 * the engine would queue it to its GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
