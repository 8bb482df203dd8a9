package com.ralveria.stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the store account's sign-in service: GET /login signs the asking device in and
 * answers its token.
 */
public class SignInServer {
    private final HttpServer mServer;

    public SignInServer(String base) throws IOException {
        mServer = PlatformServer.listen(java.net.URI.create(base).getPort(), new PlatformServer.Handler() {
            @Override
            public Object handle(String path, Map<String, String> query) throws Exception {
                return "/login".equals(path) ? new JSONObject().put("token", "token-" + query.get("device")) : null;
            }
        });
    }

    public void stop() {
        mServer.stop(0);
    }
}
