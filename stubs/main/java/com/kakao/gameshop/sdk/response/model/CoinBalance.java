// Stand-in for the Kakao game shop's coin balance model (not served by any registry).
package com.kakao.gameshop.sdk.response.model;

import java.util.Map;

public class CoinBalance {
    private final int amount;
    private final int amountPaid;
    private final int amountBonus;
    private final int amountEvent;
    private final Map<String, Integer> toBeExpired;
    private final int checkExpireDay;

    public CoinBalance(int amountPaid, int amountBonus, int amountEvent, Map<String, Integer> toBeExpired, int checkExpireDay) {
        this.amount = amountPaid + amountBonus + amountEvent;
        this.amountPaid = amountPaid;
        this.amountBonus = amountBonus;
        this.amountEvent = amountEvent;
        this.toBeExpired = toBeExpired;
        this.checkExpireDay = checkExpireDay;
    }

    public int getAmount() {
        return amount;
    }

    public int getAmountPaid() {
        return amountPaid;
    }

    public int getAmountBonus() {
        return amountBonus;
    }

    public int getAmountEvent() {
        return amountEvent;
    }

    public Map<String, Integer> getToBeExpired() {
        return toBeExpired;
    }

    public int getCheckExpireDay() {
        return checkExpireDay;
    }
}
