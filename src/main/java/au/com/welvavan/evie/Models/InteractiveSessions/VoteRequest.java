/*
 * Sends one vote and reports the result for its comment id through the controller's callback,
 * which must be set.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import au.com.welvavan.evie.Models.network.JsonRequest;

import org.json.JSONObject;

class VoteRequest extends JsonRequest {
    final InteractiveSessionController controller;
    final String commentId;

    VoteRequest(InteractiveSessionController controller, String url, String commentId) {
        super(url);
        this.controller = controller;
        this.commentId = commentId;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response == null) {
                controller.callback.onVoteResult(VoteResult.ERROR, commentId);
                return;
            }
            // A missing status reads as 0. For example, 200 gives SUCCESS; 0 or 500 give FAILED; a
            // null body or a non-numeric status gives ERROR.
            int status = response.has("response") ? response.getInt("response") : 0;
            controller.callback.onVoteResult((status == 200) ? VoteResult.SUCCESS : VoteResult.FAILED, commentId);
        } catch (Exception ex) {
            controller.callback.onVoteResult(VoteResult.ERROR, commentId);
        }
    }
}
