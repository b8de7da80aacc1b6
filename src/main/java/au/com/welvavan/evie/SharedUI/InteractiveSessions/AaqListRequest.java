/*
 * Sends the AAQ list request and passes the reply, or null on failure, to the activity's
 * onAaqListLoaded on the main thread.
 */
package au.com.welvavan.evie.SharedUI.InteractiveSessions;

import au.com.welvavan.evie.Models.network.JsonRequest;

import org.json.JSONObject;

class AaqListRequest extends JsonRequest {
    final InteractiveSessionActivity activity;

    AaqListRequest(InteractiveSessionActivity activity, String url) {
        super(url);
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.onAaqListLoaded(response);
    }
}
