/*
 * Vote outcome: accepted, rejected by status, or no usable response.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

public enum VoteResult {
    SUCCESS, FAILED, ERROR
}
