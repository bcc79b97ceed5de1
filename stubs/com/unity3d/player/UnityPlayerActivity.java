/*
 * Plain stand-in for the game engine's activity: the engine is not rebuilt here, so this is an
 * Activity and no more.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
