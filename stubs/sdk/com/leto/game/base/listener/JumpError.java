// Stand-in for the Leto mini-game SDK: why a game did not start; never made here.
package com.leto.game.base.listener;

public class JumpError {
}
