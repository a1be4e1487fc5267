/*
 * A static table of URI to broker. registerInterfaceBroker stores a broker under its URI, and
 * request looks it up by the part of the request before any '?'. request then turns the query into
 * a map of string parameters and calls the broker on the caller's own thread.
 */
package com.teltarix.broker;

import android.app.Activity;
import android.net.Uri;

import com.teltarix.KGResult;
import com.teltarix.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's "Zinny://Class.method" interface: each API registers a broker under its URI, and a
 * request URI (with its parameters as the query) is dispatched to the broker registered for it.
 */
public class InterfaceBrokerHandler {
    private static final String TAG = "InterfaceBrokerHandler";
    /**
     * Shared by all threads; every read and write is synchronized on the class.
     */
    private static final Map<String, InterfaceBroker> brokers = new HashMap<>();

    public interface InterfaceBroker {
        KGResult<?> request(Activity activity, InterfaceRequest request);
    }

    public static class InterfaceRequest {
        private final Map<String, Object> parameters;

        InterfaceRequest(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        public Object getParameter(String name) {
            return parameters.get(name);
        }
    }

    public static synchronized void registerInterfaceBroker(String uri, InterfaceBroker broker) {
        brokers.put(uri, broker);
    }

    /** Dispatches "Zinny://Class.method?name=value..." to the broker registered for it. */
    public static KGResult<?> request(Activity activity, String requestUri) {
        Logger.d(TAG, "request: " + requestUri);
        String uri = brokerUri(requestUri);
        InterfaceBroker broker;
        synchronized (InterfaceBrokerHandler.class) {
            broker = brokers.get(uri);
        }
        if (broker == null) {
            return KGResult.getResult(4000, "no interface broker for " + uri);
        }
        Uri parsed = Uri.parse(requestUri);
        Map<String, Object> parameters = new HashMap<>();
        for (String name : parsed.getQueryParameterNames()) {
            // getQueryParameter gives the first decoded value, so for "?x=1&x=2" the map holds x
            // as "1".
            parameters.put(name, parsed.getQueryParameter(name));
        }
        return broker.request(activity, new InterfaceRequest(parameters));
    }

    private static String brokerUri(String requestUri) {
        int query = requestUri.indexOf('?');
        return query >= 0 ? requestUri.substring(0, query) : requestUri;
    }
}
