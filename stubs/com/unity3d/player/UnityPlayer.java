// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here:
// it holds only the activity that Unity runs the game in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;
}
