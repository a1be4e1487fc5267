// Stand-in for the publisher SDK's HTTP client and the servers it talks to: a request to this
// machine (host localhost) reaches the in-process server registered for its path; any other URL,
// or a path no server answers, fails as the transport would. The answer comes on the main thread.
package com.zalvovan.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Result;

import java.util.HashMap;
import java.util.Map;

public class HttpAsyncTask {
    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String receivePacket);
    }

    /** A server on this machine: the body it answers to a request's parameters. */
    public interface Server {
        String answer(Map<String, String> params);
    }

    private static final Map<String, Server> servers = new HashMap<>();

    /** Puts the server at that path and gives back the one it replaces. */
    public static synchronized Server addServer(String path, Server server) {
        return servers.put(path, server);
    }

    public static void post(final String url, final Map<String, String> params, final HttpAsyncTaskListener listener) {
        Uri uri = url == null ? null : Uri.parse(url);
        final Server server;
        synchronized (HttpAsyncTask.class) {
            server = uri != null && "localhost".equals(uri.getHost()) ? servers.get(uri.getPath()) : null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (server == null) {
                listener.onReceive(new Result(196612, -1, "Could not connect to " + url), null);
            } else {
                listener.onReceive(new Result(0, "Success"), server.answer(params));
            }
        });
    }
}
