// Stand-in for Unity's UnityPlayer, which Unity is not rebuilt here: only the member the plugin
// uses. It stays out of the plugin's jar; a game's Unity supplies the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
