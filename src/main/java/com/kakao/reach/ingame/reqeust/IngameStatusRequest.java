/*
 * Defines an authorized GET request for the reach in-game status, with its URL built from the game
 * API proxy host and a fixed path.
 */
package com.kakao.reach.ingame.reqeust;

import com.kakao.auth.network.AuthorizedApiRequest;
import com.kakao.gameutil.helper.GameServerProtocol;

public class IngameStatusRequest extends AuthorizedApiRequest {
    @Override
    public String getUrl() {
        return createBaseURL(GameServerProtocol.API_PROXY_AUTHORITY, "reach/v1/ingame/status");
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
