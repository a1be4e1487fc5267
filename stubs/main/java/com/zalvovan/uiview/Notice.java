// Stand-in for the publisher SDK's UI service location codes (notices at the game's start and in
// game): UIView.show opens the page SessionImpl.getUrl gives for it. The numbers are this stand-
// in's own, apart from Promotion's.
package com.zalvovan.uiview;

public class Notice {
    public static final int INTRO = 500;
    public static final int INGAME = 501;
}
