/*
 * Builds every server address by joining the one base address with a fixed path.
 */
package au.com.welvavan.evie.Models;

/**
 * Addresses of the app's API server. The server address is the setting evie.server (a system
 * property, read once), by default this machine.
 */
public class ApiEndpoints {
    /**
     * Read once, when the class loads, so setting the property later changes none of these
     * addresses.
     */
    public static final String SERVER = System.getProperty("evie.server", "http://localhost:8080");

    /**
     * Profile image address: a String.format pattern for the user token, followed by the image name.
     */
    public static final String PROFILE_IMAGE_URL = SERVER + "/profile/%s/";

    public static String getSessionUrl() {
        return SERVER + "/session/poll";
    }

    public static String getVoteUrl() {
        return SERVER + "/session/vote";
    }

    public static String getAaqListUrl() {
        return SERVER + "/session/aaq";
    }
}
