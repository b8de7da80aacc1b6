/*
 * Holds one inflated question row and the child views the adapter fills in. The views are looked
 * up once, when the row is created, so binding a recycled row needs no further searches.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.choicehotels.momentum18.R;

public class AaqViewHolder extends RecyclerView.ViewHolder {
    final AaqListAdapter adapter;
    TextView askerView;
    TextView questionView;
    TextView upvoteCountView;
    LinearLayout upvoteLayout;
    ImageView upvoteIcon;
    ImageView profileIcon;

    public AaqViewHolder(AaqListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // Each id must exist in the row layout; otherwise the field stays null and binding fails
        // on it.
        askerView = itemView.findViewById(R.id.aaq_list_item_asker);
        questionView = itemView.findViewById(R.id.aaq_list_item_question);
        upvoteCountView = itemView.findViewById(R.id.aaq_list_item_upvote_count);
        upvoteLayout = itemView.findViewById(R.id.aaq_list_item_upvote_layout);
        upvoteIcon = itemView.findViewById(R.id.aaq_list_item_upvote_icon);
        profileIcon = itemView.findViewById(R.id.aaq_list_item_profile_icon);
    }
}
