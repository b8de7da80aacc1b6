/*
 * A comment ready for display, with its time already formatted as text.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

public class SessionComment {
    public String comment;
    public String profileName;
    public String createdText;
}
