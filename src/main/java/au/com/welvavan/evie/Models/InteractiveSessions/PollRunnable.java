/*
 * The single runnable the controller posts and cancels; each run starts one poll.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

class PollRunnable implements Runnable {
    final InteractiveSessionController controller;

    PollRunnable(InteractiveSessionController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.poll();
    }
}
