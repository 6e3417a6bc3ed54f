package de.belsarex.nlc21cm21.servercalls;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.belsarex.nlc21cm21.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One POST to the server, as the login, ticketing and upload tasks send it: the status code, the
 * body (also of an error reply) and the cookies the server sets. code is -1 when no answer came.
 */
class ServerRequest {

    int code = -1;
    String body = "";
    List<String> cookies = new ArrayList<>();

    static ServerRequest post(String url, String cookie, String content) {
        ServerRequest request = new ServerRequest();
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            if (cookie != null) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }
            if (content != null) {
                urlConnection.setDoOutput(true);
                try (OutputStream out = urlConnection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            request.code = urlConnection.getResponseCode();
            for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                // Header names are case-insensitive; the map's keys are as the server wrote them.
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    request.cookies.addAll(header.getValue());
                }
            }
            InputStream in = request.code < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            if (in != null) {
                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                request.body = result.toString();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return request;
    }

    /**
     * The body of a 200 answer read as the given class, or null for any other answer or a body
     * that is no such JSON.
     */
    <T> T json(Class<T> type) {
        if (code == 200) {
            try {
                return new Gson().fromJson(body, type);
            } catch (JsonSyntaxException exc) {
                exc.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The "message" of the server's JSON answer, or the app's error text when there is none.
     */
    String message(Context context) {
        try {
            JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
            if (answer.has("message")) {
                return answer.get("message").getAsString();
            }
        } catch (RuntimeException exc) {
            exc.printStackTrace();
        }
        return context.getString(R.string.fehler);
    }
}
