/*
 * Drives the real session screen under Robolectric against an in-process ApiServer; the tests edit
 * its session data directly to change what the next poll sees. A user token is stored before each
 * test, so requests carry "tester". Requests run on background threads while the main looper's
 * clock moves only when told to. So run and waitFor advance the looper in 50 ms steps with short
 * real sleeps in between, letting replies arrive and posted polls fire.
 */
package au.com.welvavan.evie.SharedUI.InteractiveSessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.choicehotels.momentum18.R;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.InteractiveSessions.InteractiveSession;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/**
 * Tries what the session screen does against the stand-in server. The poll interval is the
 * shipped setting, 2 s on the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class InteractiveSessionActivityTest {
    ApiServer server;
    ActivityController<InteractiveSessionActivity> screen;
    InteractiveSessionActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        // commit() writes synchronously, so the token is stored before the activity reads it in
        // onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFERENCES, 0).edit()
                .putString(AppConfig.USER_TOKEN, "tester").commit();
    }

    ActivityController<InteractiveSessionActivity> build(int sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractiveSessionActivity.class)
                .putExtra(InteractiveSessionActivity.SESSION_ID, sessionId);
        return Robolectric.buildActivity(InteractiveSessionActivity.class, intent);
    }

    void open(int sessionId) {
        // setup() takes the activity through create, start, resume and visible, so polling starts
        // at once.
        screen = build(sessionId).setup();
        activity = screen.get();
    }

    /**
     * Runs the main looper, and its clock, for about seconds s, or until the condition holds.
     */
    void run(double seconds, BooleanSupplier until) throws InterruptedException {
        // Takes seconds * 20 steps of 50 ms, moving the looper clock about seconds forward; run(5,
        // ...) makes 100 steps, enough for two polls at 2 s.
        for (int i = 0; i < seconds * 20 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time for background requests and the server to answer; moving the looper clock
            // alone would not let them finish.
            Thread.sleep(5);
        }
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 60 s of looper time, ample for 2 s polls; the assert fails the test if the condition
        // never held.
        run(60, condition);
        assertTrue(condition.getAsBoolean());
    }

    JSONObject session() throws Exception {
        // The server keeps each session as a JSON object, keyed by its id as text.
        return server.sessions.getJSONObject("1");
    }

    void addComment(String text) throws Exception {
        // The edit is made under the server object's monitor, as all of the tests' edits are.
        synchronized (server) {
            session().getJSONArray("comments").put(new JSONObject().put("profileName", "Kim")
                    .put("comment", text).put("created", server.now()));
        }
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    View aaqRow(int position) {
        // Null if the row is not laid out yet, so callers first wait for enough children.
        return activity.aaqList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pollsWhileShownAndStopsOnPause() throws Exception {
        open(1);
        // Session 1 starts with three comments.
        waitFor(() -> activity.commentAdapter.getCount() == 3);

        screen.pause();
        addComment("While away");
        // Five seconds of looper time while paused, room for two polls.
        run(5, () -> false);
        // Still 3, because no poll ran while paused.
        assertEquals(3, activity.commentAdapter.getCount());

        screen.resume();
        // Resuming restarts polling, and the waiting comment arrives.
        waitFor(() -> activity.commentAdapter.getCount() == 4);
    }

    @Test
    public void showsTheQuestionReplacesItAndClearsIt() throws Exception {
        open(1);
        // Session 1's current question has three options.
        waitFor(() -> activity.questionOptions.getChildCount() == 3);
        TextView sydney = (TextView) activity.questionOptions.getChildAt(0);
        assertEquals("Where should next year's conference be held?", activity.questionText.getText().toString());
        // 6 votes shown as 50% means the question's total is 12.
        assertEquals("Sydney: 6 votes (50%)", sydney.getText().toString());
        assertEquals(InteractiveSession.optionColor(0), ((ColorDrawable) sydney.getBackground()).getColor());

        synchronized (server) {
            // Switching the id makes the next poll carry a new question, which rebuilds the bars.
            session().put("currentQuestionId", 12);
        }
        waitFor(() -> activity.questionOptions.getChildCount() == 2);
        assertEquals("How useful was this session?", activity.questionText.getText().toString());
        // 1 of 4 votes gives 25%.
        assertEquals("Somewhat: 1 votes (25%)", ((TextView) activity.questionOptions.getChildAt(1)).getText().toString());

        synchronized (server) {
            // Id 0 clears the text and removes every bar.
            session().put("currentQuestionId", 0);
        }
        waitFor(() -> activity.questionOptions.getChildCount() == 0);
        assertEquals("", activity.questionText.getText().toString());
    }

    @Test
    public void appendsEachNewCommentOnce() throws Exception {
        open(1);
        waitFor(() -> activity.commentAdapter.getCount() == 3);
        View first = activity.commentAdapter.getView(0, null, activity.commentList);
        assertEquals("Ana Cruz", text(first, R.id.list_title));
        assertEquals("Will the slides be shared?", text(first, R.id.list_subtitle));
        // The right-hand text is the comment's time; only its presence is checked, since it
        // depends on the clock and the locale.
        assertFalse(text(first, R.id.list_right).isEmpty());

        addComment("Loud and clear");
        waitFor(() -> activity.commentAdapter.getCount() == 4);
        // Two more polls after the comment arrived must not add it again.
        run(5, () -> false);
        assertEquals(4, activity.commentAdapter.getCount());
        assertEquals("Loud and clear", text(activity.commentAdapter.getView(3, null, activity.commentList), R.id.list_subtitle));
    }

    @Test
    public void showsTheEmptyViewThenTheAskedQuestions() throws Exception {
        JSONArray asked;
        synchronized (server) {
            asked = session().getJSONArray("aaq");
            // Empties the server's AAQ list but keeps it, to restore later.
            session().put("aaq", new JSONArray());
        }
        open(1);
        View empty = activity.findViewById(R.id.aaq_empty);
        // A GONE list and a fully opaque empty view mean the empty state has finished showing.
        waitFor(() -> activity.aaqList.getVisibility() == View.GONE && empty.getAlpha() == 1f);

        synchronized (server) {
            // After the restore, the next poll's aaqUpdates name ids the screen lacks, and that is
            // what triggers loadAaqList.
            session().put("aaq", asked);
        }
        // Waits for all 3 rows to be loaded and at least two to be laid out before any row is
        // read.
        waitFor(() -> activity.aaqItems.size() == 3 && activity.aaqList.getChildCount() >= 2);
        assertEquals(View.VISIBLE, activity.aaqList.getVisibility());
        assertEquals(1f, activity.aaqList.getAlpha(), 0f);
        assertEquals(View.GONE, empty.getVisibility());

        View row = aaqRow(0);
        assertEquals("Priya Shah asks:", text(row, R.id.aaq_list_item_asker));
        assertEquals("How do you measure guest satisfaction?", text(row, R.id.aaq_list_item_question));
        // The count comes from the list reply, because the row was new.
        assertEquals("2", text(row, R.id.aaq_list_item_upvote_count));
        assertEquals("Anonymous asks:", text(aaqRow(1), R.id.aaq_list_item_asker));
        // The profile icon loads asynchronously, so the test waits for it.
        waitFor(() -> ((ImageView) aaqRow(0).findViewById(R.id.aaq_list_item_profile_icon)).getDrawable() != null);
    }

    @Test
    public void keepsTheQuestionsShownWhenTheyComeWhileTheEmptyListFadesOut() throws Exception {
        // Resumed but never made visible, so nothing has been drawn yet.
        screen = build(1).create().start().resume();
        activity = screen.get();
        // Until the screen is drawn, the fade-out begun on the empty list is pending.
        for (int i = 0; i < 2000 && activity.aaqItems.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Drawing now must show the list, not leave it hidden by the fade that began while it was
        // empty.
        screen.visible();
        assertEquals(View.VISIBLE, activity.aaqList.getVisibility());
        assertEquals(1f, activity.aaqList.getAlpha(), 0f);
    }

    @Test
    public void upvoteFlipsAtOnceAndSettlesWithTheServer() throws Exception {
        open(1);
        // Three aaqUpdates mean a poll has already delivered the counts before the vote is made.
        waitFor(() -> activity.aaqList.getChildCount() >= 2 && activity.controller.getSession().aaqUpdates.size() == 3);
        AaqItem item = activity.findAaqItem("101");

        aaqRow(0).performClick();
        activity.onItemSelected("101");
        // The flip is immediate, before the server answers: the count goes from 2 to 3.
        assertTrue(item.upvoted);
        assertEquals(3, item.upvoteCount);
        waitFor(() -> !item.voteInProgress);
        // SUCCESS keeps the count at 3.
        assertEquals(3, item.upvoteCount);
        synchronized (server) {
            // The stored token is appended to the question's voters.
            assertEquals("[\"u2\",\"u3\",\"tester\"]", session().getJSONArray("aaq").getJSONObject(0).getJSONArray("voters").toString());
        }

        // The server no longer has question 103: its vote is refused, undone and the user told.
        synchronized (server) {
            // Removes question 103, the third, on the server only; the screen still holds its row.
            session().getJSONArray("aaq").remove(2);
        }
        AaqItem refused = activity.findAaqItem("103");
        activity.onItemSelected("103");
        // Optimistic flip: the count goes from 1 to 2.
        assertEquals(2, refused.upvoteCount);
        waitFor(() -> !refused.voteInProgress);
        assertFalse(refused.upvoted);
        // The vote was refused, so the flip is undone back to 1 and the toast shows.
        assertEquals(1, refused.upvoteCount);
        assertEquals(activity.getString(R.string.vote_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tellsOfSixFailedPollsAndClearsOnAGoodOne() throws Exception {
        // Session 2 does not exist on the server, so every poll fails; the sixth failure, about 12
        // s of looper time in, shows the error.
        open(2);
        waitFor(() -> activity.connectionError.getVisibility() == View.VISIBLE);

        synchronized (server) {
            // Copying session 1 under id 2 makes the next poll succeed and hide the error.
            server.sessions.put("2", session());
        }
        waitFor(() -> activity.connectionError.getVisibility() == View.GONE);
    }
}
