package au.com.welvavan.evie.Models.InteractiveSessions;

import au.com.welvavan.evie.SharedUI.InteractiveSessions.AaqItem;

/**
 * Receives poll and vote outcomes from the controller. findAaqItem must return an item for any
 * commentId present in the session's AAQ updates.
 */
public interface InteractiveSessionCallback {
    void onQuestionChanged(int questionId);
    void onPollFailed();
    void onSessionUpdated(InteractiveSession session);
    void onVoteResult(VoteResult result, String commentId);
    void onVoteSent();
    AaqItem findAaqItem(String commentId);
}
