/*
 * One answer choice of a question and its current vote count.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

public class QuestionOption {
    public int optionId;
    public String text;
    public int votes;
}
