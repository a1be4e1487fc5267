// Stand-in for the publisher SDK's UI service location codes (customer support home): UIView.show
// opens the page SessionImpl.getUrl gives for it. The numbers are this stand-in's own, apart from
// Promotion's.
package com.zalvovan.uiview;

public class CustomerSupport {
    public static final int HOME = 400;
}
