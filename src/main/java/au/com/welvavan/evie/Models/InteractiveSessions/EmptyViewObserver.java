package au.com.welvavan.evie.Models.InteractiveSessions;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Switches between the list and its empty view on every full data change. Item-range notifications
 * are not overridden, so they trigger nothing.
 */
class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
    final InteractiveSessionAAQRecyclerView recyclerView;

    EmptyViewObserver(InteractiveSessionAAQRecyclerView view) {
        recyclerView = view;
    }

    @Override
    public void onChanged() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && recyclerView.emptyView != null) {
            if (adapter.getItemCount() == 0) {
                recyclerView.emptyView.setVisibility(View.VISIBLE);
                recyclerView.emptyView.setAlpha(0f);

                // The list fades out over 300 ms first. The end action then hides it and fades the
                // empty view in.
                recyclerView
                        .animate()
                        .alpha(0f).setDuration(300L)
                        .withEndAction(new EmptyViewFadeInRunnable(this)).start();
            }
            else {
                // Both views are set explicitly because the empty branch leaves the list GONE and
                // faded out to alpha 0. A fade-out still running is cancelled so that its end action
                // does not hide the list again.
                recyclerView.animate().cancel();
                recyclerView.setAlpha(1f);
                recyclerView.emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
