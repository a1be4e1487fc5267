// Stand-in for the Kakao game SDK's server table (not served by any registry): the API proxy host.
package com.kakao.gameutil.helper;

public class GameServerProtocol {
    public static final String API_PROXY_AUTHORITY = "game-api-proxy.gameshop.example";
}
