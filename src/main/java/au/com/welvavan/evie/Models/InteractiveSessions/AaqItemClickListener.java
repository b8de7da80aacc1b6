/*
 * Reports a click on one row to the adapter's selection listener as that row's item id.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.view.View;

class AaqItemClickListener implements View.OnClickListener {
    final AaqListAdapter adapter;
    final AaqViewHolder holder;

    AaqItemClickListener(AaqListAdapter adapter, AaqViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time; -1 means the row is no longer bound, so the click is
        // dropped.
        if (holder.getAdapterPosition() >= 0) adapter.listener.onItemSelected(adapter.items.get(holder.getAdapterPosition()).id);
    }
}
