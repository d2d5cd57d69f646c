// Stand-in for the Leto mini-game SDK: the game platform is not rebuilt, so nothing opens.
package com.ledong.lib.leto;

import android.content.Context;

import com.leto.game.base.listener.IJumpListener;

public class Leto {

    private static final Leto instance = new Leto();

    public static void init(Context context) {
    }

    public static Leto getInstance() {
        return instance;
    }

    public void startGameCenter(Context context) {
    }

    public void jumpMiniGameWithAppId(Context context, String appId, LetoScene scene, IJumpListener listener) {
    }
}
