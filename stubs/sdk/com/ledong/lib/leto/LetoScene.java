// Stand-in for the Leto mini-game SDK: where a game is started from.
package com.ledong.lib.leto;

public enum LetoScene {
    DEFAULT
}
