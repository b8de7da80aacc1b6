/*
 * Holds the mutable state of one row. The activity updates it from the list load, from polls and
 * from vote results, and the list adapter draws it.
 */
package au.com.welvavan.evie.SharedUI.InteractiveSessions;

/**
 * One ask-a-question row: the question, who asked it, and its upvote state as shown.
 */
public class AaqItem {
    /**
     * The AAQ comment id.
     */
    public String id;
    public String question;
    public String asker;
    /**
     * Image name, appended to ApiEndpoints.PROFILE_IMAGE_URL.
     */
    public String profileImage;
    public int upvoteCount;
    public boolean upvoted;
    /**
     * Set while this item's vote is with the server.
     */
    public boolean voteInProgress;
}
