// Stand-in for the publisher's sign-in service, with only what ZalvovanIAP calls (the publisher
// SDK issue brings the whole stand-in). Nobody signs in here, so there is no game token.
package com.zalvovan;

public class Session {
    private static final Session instance = new Session();
    private String gameToken;

    public static Session getInstance() {
        return instance;
    }

    public String getGameToken() {
        return gameToken;
    }
}
