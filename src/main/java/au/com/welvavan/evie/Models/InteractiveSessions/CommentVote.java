/*
 * Vote state of one asked question: its id, its total votes, and whether the user voted for it.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

public class CommentVote {
    public String commentId;
    public boolean votedFor;
    public int votes;
}
