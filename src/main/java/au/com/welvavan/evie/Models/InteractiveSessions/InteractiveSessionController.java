/*
 * Drives one session through a single posted runnable. Each poll sends the session's current
 * cursors, and the response is applied to the session. The callback then hears about question
 * changes, updates and repeated failures. After the first poll, each one is queued when the
 * previous response is handled, and only while polling is on. voteComment flips a known comment's
 * vote locally before sending the request, and the result comes back through the callback.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.content.Context;
import android.os.Handler;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.SharedUI.InteractiveSessions.AaqItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Polls the session endpoint through a Handler on the creating thread and applies responses to one
 * InteractiveSession. pollParams is reused as the request body for every poll.
 */
public class InteractiveSessionController {

    private JSONObject pollParams;
    private Context context;

    private int failureCount = 0;
    /**
     * Used when the configured interval is missing, unparseable or outside 1 to 10 seconds.
     */
    private int pollIntervalMs = 4000;

    private boolean polling = false;
    private InteractiveSession session;
    private Runnable pollRunnable = new PollRunnable(this);
    private Handler handler = new Handler();
    InteractiveSessionCallback callback;
    private int sessionId;

    public InteractiveSessionController(Context context, int sessionId) {
        this.context = context;
        pollParams = AppConfig.getRequestParams(context);
        this.sessionId = sessionId;

        try {
            pollParams.put("sessionId", sessionId);
        } catch (Exception ignored) { }

        loadPollInterval(context);
        session = new InteractiveSession(sessionId);
    }

    private void schedulePoll(int delayMs) {
        // Removing first keeps at most one poll queued.
        handler.removeCallbacks(pollRunnable);

        if (polling) {
            handler.postDelayed(pollRunnable, delayMs);
        }
    }

    private void loadPollInterval(Context context) {
        try {
            // The setting is in seconds: for example, 2.5 gives 2500 ms and is kept, while 0.5
            // gives 500 ms and is ignored.
            int newInterval = (int)(1000 * Float.parseFloat(AppConfig.getInstance(context).getString(2, 1, 3005)));

            if (newInterval >= 1000 && newInterval <= 10000) {
                pollIntervalMs = newInterval;
            }
        } catch (Exception ignored) {}
    }

    void handlePollResponse(JSONObject resp) {
        // The next poll is scheduled before the outcome is examined, so failed and malformed
        // responses still lead to another poll while polling is on.
        schedulePoll(pollIntervalMs);

        if (resp == null) {
            onPollFailure();
        } else {
            try {
                if (!resp.has("response") || resp.getInt("response") != 200) {
                    onPollFailure();
                    return;
                } else {
                    // Captured before the update so a changed question can be detected afterwards.
                    int questionId = session.getCurrentQuestionId();
                    session.updateFromJson(resp);
                    failureCount = 0;
                    if (callback != null && questionId != session.getCurrentQuestionId()) callback.onQuestionChanged(session.getCurrentQuestionId());
                }
            } catch (Exception ex) {
                // A response that can't be applied fully counts as a failure too.
                onPollFailure();
                return;
            }

            if (callback != null) callback.onSessionUpdated(session);
        }
    }

    private void saveSessionState() {
        try {
            pollParams.put("currentQuestion", session.getCurrentQuestionId());
            // org.json removes a key that is put with null, so before any comment arrives
            // lastCommentTime is left out of the request.
            pollParams.put("lastCommentTime", session.getLastCommentTime());
            pollParams.put("lastAAQTime", session.getLastAAQTime());
        } catch (Exception ignored) { }
    }

    final void poll() {
        // A direct call drops any queued poll; handlePollResponse queues the next one.
        handler.removeCallbacks(pollRunnable);
        saveSessionState();
        new SessionPollRequest(this, ApiEndpoints.getSessionUrl()).execute(pollParams);
    }

    private void onPollFailure() {
        failureCount++;

        // failureCount counts failures since the last good response; the callback fires on the
        // sixth failure and every later one.
        if (failureCount > 5 && callback != null) {
            callback.onPollFailed();
        }
    }

    public ArrayList<SessionComment> getComments() {
        return (session == null) ? null : session.comments;
    }

    public void setCallback(InteractiveSessionCallback callback) {
        this.callback = callback;
    }

    public void voteComment(String commentId) {
        JSONObject params = AppConfig.getRequestParams(context);
        boolean voteAdd = true;

        // only comments already known from the session updates are toggled locally
        for (int i = 0; i < session.aaqUpdates.size(); i++) {
            CommentVote element = session.aaqUpdates.get(i);
            if (element.commentId.equals(commentId)) {
                AaqItem commentItem = callback.findAaqItem(commentId);

                // A vote already in flight for this item blocks another one; nothing in this
                // method clears the flag.
                if (commentItem.voteInProgress) return;
                voteAdd = !commentItem.upvoted;
                commentItem.upvoted = !commentItem.upvoted;
                commentItem.voteInProgress = true;
                // For example, an item that is not upvoted with 4 votes becomes upvoted with 5,
                // and addVote is sent as true.
                commentItem.upvoteCount += commentItem.upvoted ? 1 : -1;
                break;
            }
        }

        // Called even when the id was not found locally; in that case addVote stays true.
        callback.onVoteSent();

        try {
            params.put("sessionId", sessionId);
            params.put("commentId", commentId);
            params.put("addVote", voteAdd);
        } catch (Exception ignored) {}

        new VoteRequest(this, ApiEndpoints.getVoteUrl(), commentId).execute(params);
    }

    public void startPolling() {
        polling = true;
        // The first poll follows after one second; startPollingFast uses 100 ms instead.
        schedulePoll(1000);
    }

    public void startPollingFast() {
        polling = true;
        schedulePoll(100);
    }

    public void stopPolling() {
        // A request already sent still reaches handlePollResponse, but schedulePoll then queues
        // nothing.
        polling = false;
        handler.removeCallbacks(pollRunnable);
    }

    public int getSessionId() {
        return sessionId;
    }

    public InteractiveSession getSession() {
        return session;
    }
}
