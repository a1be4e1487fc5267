// Stand-in for the Kakao SDK's authorized API request (not served by any registry): a request to a
// Kakao API host, described by its method and its https URL.
package com.kakao.auth.network;

import android.net.Uri;

public abstract class AuthorizedApiRequest {
    public abstract String getMethod();

    public abstract String getUrl();

    /** https://authority/path; a path without a leading slash gets one. */
    protected static String createBaseURL(String authority, String requestPath) {
        return new Uri.Builder().scheme("https").authority(authority).path(requestPath).build().toString();
    }
}
