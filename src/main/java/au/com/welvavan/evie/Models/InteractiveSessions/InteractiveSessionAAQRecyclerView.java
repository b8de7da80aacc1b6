/*
 * A RecyclerView that shows a separate empty view in its place whenever its adapter has no items,
 * by observing the adapter's data changes.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class InteractiveSessionAAQRecyclerView extends RecyclerView {
    private RecyclerView.AdapterDataObserver dataObserver = new EmptyViewObserver(this);
    View emptyView;
    public InteractiveSessionAAQRecyclerView(Context context) {
        super(context);
    }

    public InteractiveSessionAAQRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveSessionAAQRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter first stops its changes from toggling the views after
        // the swap.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        // Runs straight away so the views match the new adapter's count; an empty view set later
        // waits for the next change.
        dataObserver.onChanged();
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }
}
