/*
 * Holds the live state of one session and merges each poll response into it. updateFromJson reads
 * the flags, replaces the question only when its id changes, applies vote counts to its options,
 * appends new comments and merges vote updates by comment id. It also keeps two cursors a poller
 * sends back: the creation time of the newest comment and the time of the latest asked-question
 * event.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.text.TextUtils;

import au.com.welvavan.evie.Models.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveSession {
    public int sessionId;
    public int sessionStatus;
    public boolean allowDiscussion;
    public boolean allowAAQ;
    public boolean allowVoting;
    public Question question;
    public ArrayList<SessionComment> comments;
    /**
     * One entry per comment id, updated in place by later polls.
     */
    public ArrayList<CommentVote> aaqUpdates;

    private String lastCommentTime;
    /**
     * This default stays until a response carries a non-empty latestAAQEvent along with its
     * aaqUpdates, so early polls send it.
     */
    private String lastAAQTime = "1900-01-01 00:00:00";
    private SimpleDateFormat dateFormat;

    public InteractiveSession(int sessionId) {
        this.sessionId = sessionId;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Stored times are read as GMT; the Calendar built from them later uses the device's
        // default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        comments = new ArrayList<>();
        aaqUpdates = new ArrayList<>();
    }

    /**
     * Maps option ids 0 to 4 to fixed ARGB colours; any other id gets the fallback colour.
     */
    public static int optionColor(int optionId) {
        switch (optionId) {
            case 0: //a
                return 0xFFFC6360;

            case 1: //b
                return 0xFFF7A550;

            case 2: //c
                return 0xFF66C64B;

            case 3: //d
                return 0xFFF3CD56;

            case 4: //e
                return 0xFFCF8BDF;
        }

        return 0xFFEEEEEE;
    }

    private void parseQuestion(int questionId, JSONObject obj) throws JSONException {
        // A fresh Question is built, so every option starts at zero votes until results arrive.
        question = new Question();
        question.id = questionId;
        question.type = obj.getInt("type");
        question.text = obj.getString("text");
        question.correctAnswerId = obj.getInt("correctAnswerId");
        JSONArray array = obj.getJSONArray("options");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                QuestionOption option = new QuestionOption();
                option.votes = 0;
                option.text = item.getString("text");
                option.optionId = item.getInt("optionId");

                question.options.add(option);
            }
        }
    }

    private void parseAaqUpdates(JSONArray updates) throws JSONException {
        for (int i = 0; i < updates.length(); i++) {
            String commentId = updates.getJSONObject(i).getString("commentId");
            CommentVote vote = null;

            // Linear search for an existing entry. A repeated id, even within one batch,
            // overwrites the earlier values instead of adding a duplicate.
            for (int c = 0; c < aaqUpdates.size(); c++) {
                if (aaqUpdates.get(c).commentId.equals(commentId)) {
                    vote = aaqUpdates.get(c);
                    break;
                }
            }

            boolean isNew = (vote == null);
            if (isNew) vote = new CommentVote();

            vote.commentId = commentId;
            vote.votes = updates.getJSONObject(i).getInt("votes");
            vote.votedFor = updates.getJSONObject(i).getBoolean("votedFor");

            if (isNew) aaqUpdates.add(vote);
        }
    }

    private void parseComments(JSONArray comments) throws JSONException {
        int count = comments.length();

        // An empty array changes nothing and keeps the previous lastCommentTime.
        if (count >= 1) {
            JSONObject latest = comments.getJSONObject(count - 1);
            // The last element is taken as the newest, so the order the server sends sets the next
            // cursor.
            lastCommentTime = latest.getString("created");

            for (int i = 0; i < count; i++) {
                JSONObject commentObj = comments.getJSONObject(i);
                SessionComment comment = new SessionComment();

                comment.comment = commentObj.getString("comment");
                comment.profileName = commentObj.getString("profileName");

                try {
                    Date date = dateFormat.parse(commentObj.getString("created"));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    comment.createdText = TimeFormatter.format(cal);
                } catch (Exception timeEx) {
                    comment.createdText = "";
                }

                // Comments are appended, never replaced, so they build up across polls.
                this.comments.add(comment);
            }
        }
    }

    private void parseResults(JSONArray results) throws JSONException {
        // Skipped when there is no current question; setOptionVotes ignores option ids that have
        // no matching option.
        if (results != null && results.length() >= 1 && question != null) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                question.setOptionVotes(item.getInt("count"), item.getInt("optionId"));
            }
        }
    }

    public int getCurrentQuestionId() {
        return (question == null) ? 0 : question.id;
    }

    public void setLastAAQTime(String time) {
        lastAAQTime = time;
    }

    public void updateFromJson(JSONObject resp) throws JSONException {
        sessionStatus = resp.getInt("sessionStatus");
        allowDiscussion = resp.getBoolean("allowDiscussion");
        allowAAQ = resp.getBoolean("allowAAQ");
        allowVoting = resp.getBoolean("allowVoting");

        int questionId = resp.getInt("currentQuestionId");

        // Comparing with the current id keeps the parsed question, and the votes set on it, across
        // polls that repeat it. For example, with current id 3, a response of 3 leaves it
        // untouched, 5 parses a new question (so the results below land on its options), and 0
        // clears it.
        if (questionId != getCurrentQuestionId()) {
            if (questionId == 0) {
                question = null;
            } else {
                parseQuestion(questionId, resp.getJSONObject("question"));
            }
        }

        // update votes for session options
        if (resp.has("results") && !resp.isNull("results")) parseResults(resp.getJSONArray("results"));

        if (resp.has("comments") && !resp.isNull("comments")) parseComments(resp.getJSONArray("comments"));

        if (resp.has("aaqUpdates") && !resp.isNull("aaqUpdates")) {
            parseAaqUpdates(resp.getJSONArray("aaqUpdates"));

            // The event cursor advances only together with a non-null aaqUpdates array; an empty
            // value keeps the previous cursor.
            if (resp.has("latestAAQEvent")) {
                String lastAaqUpdate = resp.getString("latestAAQEvent");
                if (!TextUtils.isEmpty(lastAaqUpdate)) setLastAAQTime(lastAaqUpdate);
            }
        }
    }

    public String getLastCommentTime() {
        return lastCommentTime;
    }

    public String getLastAAQTime() {
        return lastAAQTime;
    }
}
