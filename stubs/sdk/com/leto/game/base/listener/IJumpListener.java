// Stand-in for the Leto mini-game SDK: the answer to Leto.jumpMiniGameWithAppId; never called here.
package com.leto.game.base.listener;

public interface IJumpListener {

    void onDownloaded(String path);

    void onError(JumpError error, String msg);

    void onLaunched();
}
