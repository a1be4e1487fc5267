// Stand-in for the publisher SDK's UI service location codes (terms of service and location-
// information terms): UIView.show opens the page SessionImpl.getUrl gives for it. The numbers are
// this stand-in's own, apart from Promotion's.
package com.zalvovan.uiview;

public class TermsOfService {
    public static final int TERMS_OF_SERVICE = 300;
    public static final int LOCATION_INFO = 301;
}
