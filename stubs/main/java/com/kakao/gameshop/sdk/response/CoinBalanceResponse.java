// Stand-in for the Kakao game shop's coin balance response (not served by any registry).
package com.kakao.gameshop.sdk.response;

import com.kakao.gameshop.sdk.response.model.CoinBalance;

public class CoinBalanceResponse {
    private final CoinBalance coinBalance;

    public CoinBalanceResponse(CoinBalance coinBalance) {
        this.coinBalance = coinBalance;
    }

    public CoinBalance getCoinBalance() {
        return coinBalance;
    }
}
