/*
 * Request for one poll. Its response, which may be null, goes to the controller, which counts null
 * as a failure.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import au.com.welvavan.evie.Models.network.JsonRequest;

import org.json.JSONObject;

class SessionPollRequest extends JsonRequest {
    final InteractiveSessionController controller;

    SessionPollRequest(InteractiveSessionController controller, String url) {
        super(url);
        this.controller = controller;
    }

    @Override
    public void onResponse(JSONObject response) {
        controller.handlePollResponse(response);
    }
}
