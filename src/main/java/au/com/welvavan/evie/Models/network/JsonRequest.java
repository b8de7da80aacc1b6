/*
 * Base for the app's network calls. A subclass supplies onResponse, and execute(params) sends
 * params[0] as a JSON body to the fixed url on a background thread. It reads the whole reply as
 * one JSON object and hands it back on the main thread; any failure along the way becomes null.
 */
package au.com.welvavan.evie.Models.network;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * POSTs a JSON object to url off the main thread. onResponse runs on the main thread with the
 * parsed reply, or null when the request or the parsing failed.
 */
public abstract class JsonRequest extends AsyncTask<JSONObject, Void, JSONObject> {
    private final String url;

    public JsonRequest(String url) {
        this.url = url;
    }

    public abstract void onResponse(JSONObject response);

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 s, so a dead server yields null instead of a request that hangs.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Asking for output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            try (OutputStream out = connection.getOutputStream()) {
                // Only the first argument is sent; execute() with no argument throws inside the
                // try and so yields null.
                out.write(params[0].toString().getBytes("UTF-8"));
            }
            // getInputStream throws for HTTP error statuses, and an empty body makes next() throw;
            // the catch turns both into null.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        onResponse(response);
    }
}
