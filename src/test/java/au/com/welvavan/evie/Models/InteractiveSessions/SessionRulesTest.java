/*
 * Tests the session rules without a screen. One test feeds successive poll replies to
 * InteractiveSession.updateFromJson. One hands canned replies straight to VoteRequest.onResponse.
 * One drives the controller's count of failed polls through handlePollResponse. A dynamic Proxy
 * serves as the callback and records each call in calls, so the tests compare the exact sequence
 * of calls.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    /**
     * One entry per callback call, such as "onVoteResult[SUCCESS, 5]"; a call without arguments is
     * recorded as its bare name.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * A minimal poll reply with response 200 and the given current question id; each test adds the
     * parts it checks.
     */
    static JSONObject poll(int questionId) throws Exception {
        return new JSONObject("{response:200,sessionStatus:1,allowDiscussion:true,allowAAQ:true,allowVoting:true}")
                .put("currentQuestionId", questionId);
    }

    /**
     * A controller whose callback records the calls it gets.
     */
    InteractiveSessionController controller() {
        InteractiveSessionController controller = new InteractiveSessionController(RuntimeEnvironment.getApplication(), 1);
        controller.setCallback((InteractiveSessionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InteractiveSessionCallback.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Null suits the void callbacks, and makes findAaqItem find no row.
                    return null;
                }));
        return controller;
    }

    @Test
    public void updateFromJsonAppliesEachPartOfAPoll() throws Exception {
        InteractiveSession session = new InteractiveSession(1);
        session.updateFromJson(poll(7)
                .put("question", new JSONObject("{type:1,text:'Q7',correctAnswerId:0,options:[{optionId:0,text:'A'},{optionId:1,text:'B'}]}"))
                .put("results", new JSONArray("[{optionId:1,count:4},{optionId:9,count:2}]"))
                .put("comments", new JSONArray("[{comment:'one',profileName:'Ann',created:'2026-12-01 09:00:00'},"
                        + "{comment:'two',profileName:'Bo',created:'2026-12-01 09:05:00'}]"))
                .put("aaqUpdates", new JSONArray("[{commentId:'5',votes:1,votedFor:false}]"))
                .put("latestAAQEvent", "2026-12-01 09:06:00"));

        Question question = session.question;
        assertEquals("Q7", question.text);
        // Only option 1 is counted: the result for optionId 9 matches no option, so the total is
        // 4, not 6.
        assertEquals(4, question.getTotalVotes());
        assertEquals("two", session.comments.get(1).comment);
        // The last comment time is the created value of the last comment in the array.
        assertEquals("2026-12-01 09:05:00", session.getLastCommentTime());
        assertEquals("2026-12-01 09:06:00", session.getLastAAQTime());

        // The same id keeps the question (its JSON is not read again); results set the counts.
        session.updateFromJson(poll(7).put("results", new JSONArray("[{optionId:1,count:6}]"))
                .put("aaqUpdates", new JSONArray("[{commentId:'5',votes:2,votedFor:true}]")).put("latestAAQEvent", ""));
        assertSame(question, session.question);
        // Results replace the counts rather than adding to them: the total is 6, not 4 + 6.
        assertEquals(6, question.getTotalVotes());
        // aaqUpdates holds only the latest poll's entries; it is replaced, not appended to.
        assertEquals(1, session.aaqUpdates.size());
        assertEquals(2, session.aaqUpdates.get(0).votes);
        assertTrue(session.aaqUpdates.get(0).votedFor);
        // An empty latestAAQEvent does not overwrite the stored time.
        assertEquals("2026-12-01 09:06:00", session.getLastAAQTime());

        // 0 clears the question; latestAAQEvent counts only with aaqUpdates.
        session.updateFromJson(poll(0).put("latestAAQEvent", "2026-12-02 00:00:00"));
        assertNull(session.question);
        assertEquals("2026-12-01 09:06:00", session.getLastAAQTime());
        // A poll without a comments field keeps the comments already held.
        assertEquals(2, session.comments.size());
    }

    @Test
    public void voteRequestReportsErrorSuccessOrFailed() throws Exception {
        // The url is never used: onResponse is called directly, so no request is sent.
        VoteRequest request = new VoteRequest(controller(), "", "5");
        request.onResponse(null);
        request.onResponse(new JSONObject("{response:200}"));
        request.onResponse(new JSONObject("{response:500}"));
        request.onResponse(new JSONObject("{}"));

        // Null maps to ERROR, response 200 to SUCCESS, and any other or missing code to FAILED;
        // the comment id is passed through each time.
        assertEquals(Arrays.asList("onVoteResult[ERROR, 5]", "onVoteResult[SUCCESS, 5]", "onVoteResult[FAILED, 5]",
                "onVoteResult[FAILED, 5]"), calls);
    }

    @Test
    public void sixthFailedPollInARowCallsOnPollFailedAndAGoodOneResetsTheCount() throws Exception {
        InteractiveSessionController controller = controller();
        // Five failures followed by a good poll give no onPollFailed, and the good poll resets the
        // count.
        for (int i = 0; i < 5; i++) controller.handlePollResponse(null);
        controller.handlePollResponse(poll(3).put("question", new JSONObject("{type:1,text:'Q3',correctAnswerId:0,options:[]}")));
        // A 500 reply counts as a failure just as null does; five of them still stay below the
        // threshold.
        for (int i = 0; i < 5; i++) controller.handlePollResponse(new JSONObject("{response:500}"));
        // The expected string contains the same session object, so its default toString matches.
        assertEquals(Arrays.asList("onQuestionChanged[3]", "onSessionUpdated[" + controller.getSession() + "]"), calls);

        controller.handlePollResponse(null);
        // The sixth failure in a row is the first to be reported, right after the two earlier
        // calls.
        assertEquals("onPollFailed", calls.get(2));

        // The callback is optional: failures without one are only counted.
        InteractiveSessionController alone = new InteractiveSessionController(RuntimeEnvironment.getApplication(), 1);
        // Passes only if six failures with no callback set throw nothing.
        for (int i = 0; i < 6; i++) alone.handlePollResponse(null);
    }
}
