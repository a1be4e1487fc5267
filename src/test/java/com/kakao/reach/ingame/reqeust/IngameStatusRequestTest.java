package com.kakao.reach.ingame.reqeust;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IngameStatusRequestTest {
    @Test
    public void getsIngameStatusOnProxyHost() {
        IngameStatusRequest request = new IngameStatusRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("https://game-api-proxy.gameshop.example/reach/v1/ingame/status", request.getUrl());
    }
}
