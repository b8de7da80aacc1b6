package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which can't be had here: a small working HTTP server on a free
 * loopback port, run in-process by the start and the tests. It keeps the sessions of
 * stubs/sessions.json in memory and answers the app's requests from them: the session poll, AAQ
 * upvotes per user token, the AAQ list, and a generated plain PNG for each profile image. An
 * unknown session or comment answers a status other than 200.
 */
public class ApiServer {
    private static ApiServer running;

    /**
     * Sessions by id, as in the data file; votes change them, and so may a caller holding this
     * object's lock.
     */
    public JSONObject sessions;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private ApiServer() throws IOException {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("evie.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort());
    }

    /**
     * Starts the server once and points the app's evie.server setting at it; every call reloads
     * the data file.
     */
    public static synchronized ApiServer start() throws IOException, JSONException {
        if (running == null) running = new ApiServer();
        synchronized (running) {
            running.sessions = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sessions.json")), StandardCharsets.UTF_8));
        }
        return running;
    }

    public String now() {
        return dateFormat.format(new Date());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/profile/")) {
                body = profileImage(path.substring(path.lastIndexOf('/') + 1));
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    JSONObject session = sessions.optJSONObject(request.optString("sessionId"));
                    JSONObject answer = (session == null) ? status(404)
                            : path.equals("/session/poll") ? poll(session, request)
                            : path.equals("/session/vote") ? vote(session, request)
                            : path.equals("/session/aaq") ? aaqList(session, request) : status(404);
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject status(int response) throws JSONException {
        return new JSONObject().put("response", response);
    }

    private JSONObject poll(JSONObject session, JSONObject request) throws JSONException {
        JSONObject answer = status(200);
        for (String key : new String[] {"sessionStatus", "allowDiscussion", "allowAAQ", "allowVoting", "currentQuestionId"}) {
            answer.put(key, session.get(key));
        }

        JSONArray results = new JSONArray();
        int questionId = session.getInt("currentQuestionId");
        if (questionId != 0) {
            JSONObject question = session.getJSONObject("questions").getJSONObject(String.valueOf(questionId));
            answer.put("question", question);
            JSONArray options = question.getJSONArray("options");
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                results.put(new JSONObject().put("optionId", option.getInt("optionId")).put("count", option.getInt("count")));
            }
        }
        answer.put("results", results);

        // Comments newer than the caller's last one, oldest first.
        List<JSONObject> comments = new ArrayList<>();
        JSONArray all = session.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("created").compareTo(request.optString("lastCommentTime")) > 0) {
                comments.add(all.getJSONObject(i));
            }
        }
        comments.sort((a, b) -> a.optString("created").compareTo(b.optString("created")));
        answer.put("comments", new JSONArray(comments));

        // Every AAQ question changed at or after the caller's last AAQ time.
        JSONArray updates = new JSONArray();
        String latest = "";
        JSONArray aaq = session.getJSONArray("aaq");
        for (int i = 0; i < aaq.length(); i++) {
            String changed = aaq.getJSONObject(i).getString("changed");
            if (changed.compareTo(request.optString("lastAAQTime")) >= 0) updates.put(votes(aaq.getJSONObject(i), request));
            if (changed.compareTo(latest) > 0) latest = changed;
        }
        return answer.put("aaqUpdates", updates).put("latestAAQEvent", latest);
    }

    private JSONObject vote(JSONObject session, JSONObject request) throws JSONException {
        JSONArray aaq = session.getJSONArray("aaq");
        for (int i = 0; i < aaq.length(); i++) {
            JSONObject item = aaq.getJSONObject(i);
            if (!item.getString("commentId").equals(request.optString("commentId"))) continue;

            JSONArray voters = item.getJSONArray("voters");
            for (int v = voters.length() - 1; v >= 0; v--) {
                if (voters.getString(v).equals(request.optString("userToken"))) voters.remove(v);
            }
            if (request.optBoolean("addVote")) voters.put(request.optString("userToken"));
            item.put("changed", now());
            return status(200);
        }
        return status(404);
    }

    private JSONObject aaqList(JSONObject session, JSONObject request) throws JSONException {
        JSONArray questions = new JSONArray();
        JSONArray aaq = session.getJSONArray("aaq");
        for (int i = 0; i < aaq.length(); i++) {
            JSONObject item = aaq.getJSONObject(i);
            questions.put(votes(item, request).put("question", item.getString("question"))
                    .putOpt("asker", item.opt("asker")).put("profileImage", item.getString("profileImage")));
        }
        return status(200).put("questions", questions);
    }

    /**
     * An AAQ question's count, and whether the caller has upvoted it.
     */
    private static JSONObject votes(JSONObject item, JSONObject request) throws JSONException {
        JSONArray voters = item.getJSONArray("voters");
        boolean votedFor = false;
        for (int v = 0; v < voters.length(); v++) {
            votedFor |= voters.getString(v).equals(request.optString("userToken"));
        }
        return new JSONObject().put("commentId", item.getString("commentId")).put("votes", voters.length()).put("votedFor", votedFor);
    }

    /**
     * A plain square PNG in a colour taken from the image name.
     */
    private static byte[] profileImage(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
