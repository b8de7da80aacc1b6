/*
 * Binds a list of asked questions to rows, each showing the vote count, the question text, the
 * asker and a round profile picture. Upvoted rows switch to an accent background with a white
 * count and icon; other rows use a light background with accent text. Each bind attaches a click
 * listener that passes the tapped item's id to the registered selection listener. setItems swaps
 * the list and notifies observers.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.choicehotels.momentum18.R;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.CircleTransform;
import au.com.welvavan.evie.SharedUI.InteractiveSessions.AaqItem;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class AaqListAdapter extends RecyclerView.Adapter {
    private Context context;
    private AppConfig settings;
    private int highlightColor;
    private int accentColor;
    private int selectedPosition = -1;
    AaqItemSelectionListener listener;
    ArrayList<AaqItem> items;

    /**
     * items must be non-null, because getItemCount and binding read it directly.
     */
    public AaqListAdapter(Context context, ArrayList<AaqItem> items) {
        this.context = context;
        this.items = items;

        settings = AppConfig.getInstance(context);

        highlightColor = Color.parseColor("#F5F5F5");
        accentColor = AppConfig.getInstance(context).getInt(8);
    }

    public AaqViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.interactive_session_aaq_list_item, parent, false);

        return new AaqViewHolder(this, itemView);
    }

    public void bindItem(AaqViewHolder holder, int index) {
        holder.upvoteCountView.setText(String.valueOf(items.get(index).upvoteCount));
        holder.questionView.setText(items.get(index).question);
        // TextUtils.isEmpty covers both null and empty names, which fall back to the anonymous
        // label.
        holder.askerView.setText(TextUtils.isEmpty(items.get(index).asker) ?
                "Anonymous asks:" : items.get(index).asker + " asks:");

        holder.upvoteLayout.setBackgroundColor(items.get(index).upvoted ? accentColor : highlightColor);
        holder.upvoteCountView.setTextColor(items.get(index).upvoted ? Color.WHITE : accentColor);

        // The template is filled with the user token, and the item's image name is appended below.
        String profileImageUrl = String.format(Locale.ENGLISH, ApiEndpoints.PROFILE_IMAGE_URL, settings.userToken);

        Picasso.with(context)
                .load(profileImageUrl + items.get(index).profileImage)
                .transform(new CircleTransform())
                .into(holder.profileIcon);

        // mutate gives this row its own drawable state, so the colour filter does not also tint
        // icons in other rows that share the resource.
        Drawable drawable = holder.upvoteIcon.getBackground().mutate();
        drawable.setColorFilter(items.get(index).upvoted ? Color.WHITE : accentColor, PorterDuff.Mode.SRC_IN);
        holder.upvoteIcon.setBackground(drawable);

        // A new listener is set on every bind, and it resolves the position only when clicked, so
        // a recycled row reports its current item.
        holder.itemView.setOnClickListener(new AaqItemClickListener(this, holder));
    }

    public void setListener(AaqItemSelectionListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<AaqItem> items) {
        this.items = items;
        // This also reaches any attached data observer, such as the empty-view observer of
        // InteractiveSessionAAQRecyclerView.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AaqViewHolder.
        bindItem((AaqViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
