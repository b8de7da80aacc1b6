/*
 * Callback that receives the id of a tapped list item.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

public interface AaqItemSelectionListener {
    void onItemSelected(String commentId);
}
