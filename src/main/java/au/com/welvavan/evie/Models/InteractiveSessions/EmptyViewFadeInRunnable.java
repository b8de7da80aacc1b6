/*
 * Runs once the list has faded out: it hides the list, then fades the empty view in over 300 ms
 * from the zero alpha the observer set.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.view.View;

class EmptyViewFadeInRunnable implements Runnable {
    final EmptyViewObserver observer;

    EmptyViewFadeInRunnable(EmptyViewObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.recyclerView.setVisibility(View.GONE);
        observer.recyclerView.emptyView.animate().alpha(1.0f).setDuration(300L).start();
    }
}
