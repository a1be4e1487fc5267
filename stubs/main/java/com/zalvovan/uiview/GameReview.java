// Stand-in for the publisher SDK's UI service location codes (game review): UIView.show opens the
// page SessionImpl.getUrl gives for it. The numbers are this stand-in's own, apart from
// Promotion's.
package com.zalvovan.uiview;

public class GameReview {
    public static final int GAME_REVIEW = 700;
}
