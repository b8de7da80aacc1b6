/*
 * A key and value pair of strings.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

public class NameValue {
    public String key;
    public String value;
}
