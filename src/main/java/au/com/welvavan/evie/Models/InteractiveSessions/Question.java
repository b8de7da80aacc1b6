/*
 * A poll question with its options; votes are summed across the options or set per option id.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import java.util.ArrayList;

public class Question {
    public int id;
    public int type;
    public String text;
    public int correctAnswerId;
    public ArrayList<QuestionOption> options = new ArrayList<>();

    public int getTotalVotes() {
        int total = 0;

        for (QuestionOption option : options) {
            total += option.votes;
        }

        return total;
    }

    public void setOptionVotes(int count, int optionId) {
        for (QuestionOption option : options) {
            // Only the first option with this id is updated; unknown ids change nothing.
            if (option.optionId == optionId) {
                option.votes = count;
                break;
            }
        }
    }
}
