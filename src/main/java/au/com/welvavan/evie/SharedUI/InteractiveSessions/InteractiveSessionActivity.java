/*
 * onCreate wires the views, the controller and two adapters. The controller polls only between
 * onResume and onPause and reports through onQuestionChanged, onSessionUpdated and onPollFailed.
 * The AAQ rows live in aaqItems, which a separate AaqListRequest fills and later poll updates
 * patch. A row tap goes to controller.voteComment, and onVoteResult settles the row once the
 * server answers.
 */
package au.com.welvavan.evie.SharedUI.InteractiveSessions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.choicehotels.momentum18.R;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.InteractiveSessions.AaqItemSelectionListener;
import au.com.welvavan.evie.Models.InteractiveSessions.AaqListAdapter;
import au.com.welvavan.evie.Models.InteractiveSessions.CommentListAdapter;
import au.com.welvavan.evie.Models.InteractiveSessions.CommentVote;
import au.com.welvavan.evie.Models.InteractiveSessions.InteractiveSession;
import au.com.welvavan.evie.Models.InteractiveSessions.InteractiveSessionAAQRecyclerView;
import au.com.welvavan.evie.Models.InteractiveSessions.InteractiveSessionCallback;
import au.com.welvavan.evie.Models.InteractiveSessions.InteractiveSessionController;
import au.com.welvavan.evie.Models.InteractiveSessions.Question;
import au.com.welvavan.evie.Models.InteractiveSessions.QuestionOption;
import au.com.welvavan.evie.Models.InteractiveSessions.VoteResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session screen: the live poll question, the discussion and the ask-a-question list of the
 * session whose id the Intent carries as SESSION_ID. It polls while it is shown.
 */
public class InteractiveSessionActivity extends Activity implements InteractiveSessionCallback, AaqItemSelectionListener {
    public static final String SESSION_ID = "sessionId";

    InteractiveSessionController controller;
    CommentListAdapter commentAdapter;
    AaqListAdapter aaqAdapter;
    ArrayList<AaqItem> aaqItems = new ArrayList<>();

    TextView questionText;
    LinearLayout questionOptions;
    View connectionError;
    ListView commentList;
    InteractiveSessionAAQRecyclerView aaqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive_session);
        questionText = findViewById(R.id.question_text);
        questionOptions = findViewById(R.id.question_options);
        connectionError = findViewById(R.id.connection_error);
        commentList = findViewById(R.id.comment_list);
        aaqList = findViewById(R.id.aaq_list);

        // A missing extra gives session id 0.
        controller = new InteractiveSessionController(this, getIntent().getIntExtra(SESSION_ID, 0));
        controller.setCallback(this);

        // The adapter starts from the controller's comment list; onSessionUpdated hands it each
        // newer list.
        commentAdapter = new CommentListAdapter(controller.getComments());
        commentList.setAdapter(commentAdapter);

        // Every change made to aaqItems below is followed by notifyDataSetChanged, so the adapter
        // redraws.
        aaqAdapter = new AaqListAdapter(this, aaqItems);
        aaqAdapter.setListener(this);
        aaqList.setLayoutManager(new LinearLayoutManager(this));
        aaqList.setEmptyView(findViewById(R.id.aaq_empty));
        aaqList.setAdapter(aaqAdapter);

        // The list is loaded once here; after that it is reloaded only when a poll names a
        // question the list lacks.
        loadAaqList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopPolling in onPause, so no polls run while the screen is hidden.
        controller.startPolling();
    }

    @Override
    protected void onPause() {
        controller.stopPolling();
        super.onPause();
    }

    /**
     * Asks the server for the session's AAQ questions; onAaqListLoaded takes the answer.
     */
    void loadAaqList() {
        // Starts from the user token; the session id is added next.
        JSONObject params = AppConfig.getRequestParams(this);
        try {
            params.put("sessionId", controller.getSessionId());
        } catch (JSONException ignored) { }

        new AaqListRequest(this, ApiEndpoints.getAaqListUrl()).execute(params);
    }

    /**
     * Adds the questions that the list does not hold yet and refreshes the text of the others;
     * their counts come with the polls.
     */
    void onAaqListLoaded(JSONObject resp) {
        // Null means the request failed, and a non-200 "response" means the server refused; either
        // way the list stays as it was.
        if (resp == null || resp.optInt("response") != 200) return;
        JSONArray questions = resp.optJSONArray("questions");

        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject entry = questions.optJSONObject(i);
            AaqItem item = findAaqItem(entry.optString("commentId"));

            // New rows take their count and vote from the list. Known rows keep theirs, because
            // polls and votes keep those current: a row at 3 after a local upvote stays at 3 even
            // if this list still says 2.
            if (item == null) {
                item = new AaqItem();
                item.id = entry.optString("commentId");
                item.upvoteCount = entry.optInt("votes");
                item.upvoted = entry.optBoolean("votedFor");
                aaqItems.add(item);
            }
            item.question = entry.optString("question");
            item.asker = entry.optString("asker");
            item.profileImage = entry.optString("profileImage");
        }

        // One redraw after all rows are merged.
        aaqAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the question: its text and one bar per option in the option's colour. 0 clears it.
     */
    @Override
    public void onQuestionChanged(int questionId) {
        Question question = controller.getSession().question;
        // The question is null when the current id is 0, which clears the text and, since the loop
        // below never runs, leaves no bars.
        questionText.setText(question == null ? "" : question.text);
        questionOptions.removeAllViews();

        // Bars are created empty and in option order. onSessionUpdated fills child i with option
        // i's text, so both must keep the same order.
        for (int i = 0; question != null && i < question.options.size(); i++) {
            TextView optionView = new TextView(this);
            // The colour keys on optionId, not on position.
            optionView.setBackgroundColor(InteractiveSession.optionColor(question.options.get(i).optionId));
            optionView.setTextColor(0xFF212121);
            // These padding values are pixels, not dp.
            optionView.setPadding(16, 8, 16, 8);
            questionOptions.addView(optionView);
        }
    }

    @Override
    public void onPollFailed() {
        // Stays shown until the next successful poll hides it in onSessionUpdated.
        connectionError.setVisibility(View.VISIBLE);
    }

    /**
     * Shows each option's votes and share, the new comments, and the AAQ counts from aaqUpdates;
     * a row whose vote is in flight keeps its own state. An update for a question that the list
     * does not hold reloads the list.
     */
    @Override
    public void onSessionUpdated(InteractiveSession session) {
        connectionError.setVisibility(View.GONE);

        Question question = session.question;
        // With 0 votes in total, every share shows 0 instead of dividing by zero.
        int total = (question == null) ? 0 : question.getTotalVotes();
        // Bounded by the bars actually built, so nothing is written to bars that onQuestionChanged
        // has not made.
        for (int i = 0; question != null && i < questionOptions.getChildCount(); i++) {
            QuestionOption option = question.options.get(i);
            // Integer division rounds down: 6 of 12 votes gives 50, and 1 of 3 gives 33.
            int share = (total == 0) ? 0 : option.votes * 100 / total;
            ((TextView) questionOptions.getChildAt(i)).setText(getString(R.string.option_result, option.text, option.votes, share));
        }

        commentAdapter.updateComments(controller.getComments(), commentList);

        boolean unknownQuestion = false;
        // Rows with a vote in flight are skipped, so a poll taken before the server saw the vote
        // cannot undo the local flip.
        for (CommentVote vote : session.aaqUpdates) {
            AaqItem item = findAaqItem(vote.commentId);
            if (item == null) {
                unknownQuestion = true;
            } else if (!item.voteInProgress) {
                item.upvoteCount = vote.votes;
                item.upvoted = vote.votedFor;
            }
        }
        aaqAdapter.notifyDataSetChanged();

        // One reload after the loop, however many unknown ids the poll named.
        if (unknownQuestion) loadAaqList();
    }

    /**
     * Settles the vote in flight: SUCCESS keeps the flip, anything else undoes it and tells the
     * user.
     */
    @Override
    public void onVoteResult(VoteResult result, String commentId) {
        // Null when no row has this id; the toast and the redraw below still happen.
        AaqItem item = findAaqItem(commentId);

        if (item != null && item.voteInProgress) {
            item.voteInProgress = false;
            if (result != VoteResult.SUCCESS) {
                // Undoes the optimistic flip: a refused upvote goes from upvoted at 2 back to not
                // upvoted at 1, and a refused un-vote adds the 1 back.
                item.upvoted = !item.upvoted;
                item.upvoteCount += item.upvoted ? 1 : -1;
            }
        }
        // Shown for every result other than SUCCESS, ERROR included, even when no row matched.
        if (result != VoteResult.SUCCESS) Toast.makeText(this, R.string.vote_failed, Toast.LENGTH_SHORT).show();

        aaqAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVoteSent() {
        aaqAdapter.notifyDataSetChanged();
    }

    @Override
    public AaqItem findAaqItem(String commentId) {
        // Linear search by id; null when no row matches.
        for (AaqItem item : aaqItems) {
            if (item.id.equals(commentId)) return item;
        }
        return null;
    }

    @Override
    public void onItemSelected(String commentId) {
        // Forwards only the id. The row is flipped inside controller.voteComment before the server
        // answers, and onVoteResult then settles it.
        controller.voteComment(commentId);
    }
}
