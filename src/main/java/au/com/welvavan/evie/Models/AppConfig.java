/*
 * Reads settings and the signed-in token anew on each getInstance call. The constructor takes the
 * token from the "evie" preferences and parses the raw JSON file into its "ints" and "strings"
 * sections, which the getters then look up by numeric key. getRequestParams builds a fresh
 * instance per request, so it carries the token as currently stored.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.choicehotels.momentum18.R;

import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read from res/raw/app_config.json, and the signed-in user's token, kept in the
 * app's stored preferences by sign-in.
 */
public class AppConfig {
    public static final String PREFERENCES = "evie";
    public static final String USER_TOKEN = "userToken";

    public String userToken;
    private JSONObject ints;
    private JSONObject strings;

    private AppConfig(Context context) {
        // Null when no user has signed in, since null is the default given to getString.
        userToken = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(USER_TOKEN, null);

        // "\\A" matches only at the start of input, so next() returns the whole file as one token;
        // try-with-resources closes the raw stream.
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.app_config), "UTF-8")) {
            JSONObject config = new JSONObject(scanner.useDelimiter("\\A").next());
            ints = config.getJSONObject("ints");
            strings = config.getJSONObject("strings");
        } catch (JSONException e) {
            // A malformed file, or a missing "ints" or "strings" section, fails construction at
            // once instead of leaving null sections for the getters.
            throw new IllegalStateException("res/raw/app_config.json is not valid", e);
        }
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    /**
     * The int setting with this key, written in the file as text (colours as 0xAARRGGBB); 0 when
     * it is not set.
     */
    public int getInt(int key) {
        // The key is the int's decimal text. Long.decode accepts hex colours above
        // Integer.MAX_VALUE that Integer.decode would reject: "0xFF000000" gives 4278190080, and
        // intValue keeps its low 32 bits, -16777216, which is the same ARGB colour.
        return Long.decode(ints.optString(String.valueOf(key), "0")).intValue();
    }

    /**
     * The string setting kept under "section.group.key"; empty when it is not set.
     */
    public String getString(int section, int group, int key) {
        // Example: section 1, group 2, key 3 looks up "1.2.3".
        return strings.optString(section + "." + group + "." + key);
    }

    /**
     * A new JSONObject with the fields that every request carries.
     */
    public static JSONObject getRequestParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("userToken", getInstance(context).userToken);
        } catch (JSONException ignored) { }
        return params;
    }
}
