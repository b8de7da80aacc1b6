/*
 * Shows session comments in a ListView, one row each with the name, the comment text and the time.
 * When a new list arrives, it keeps the list pinned to the bottom only if the user was already
 * looking at the newest comment.
 */
package au.com.welvavan.evie.Models.InteractiveSessions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.choicehotels.momentum18.R;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

    private ArrayList<SessionComment> comments;
    private int lastCount;

    public CommentListAdapter(ArrayList<SessionComment> comments) {
        this.comments = comments;
        // lastCount keeps the previous size so updateComments can tell whether the old last row
        // was on screen; comments must be non-null here.
        lastCount = comments.size();
    }

    public void updateComments(ArrayList<SessionComment> comments, ListView listView) {
        // This check runs before the list is replaced. For example, with 10 old comments a last
        // visible position of 9 turns on always-scroll, so the new rows scroll into view; any
        // other position leaves the reader where they are.
        boolean lastVisible = (listView.getLastVisiblePosition() == (lastCount - 1));
        listView.setTranscriptMode(lastVisible ?
                AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL :
                AbsListView.TRANSCRIPT_MODE_DISABLED);

        this.comments = comments;
        lastCount = comments.size();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (comments == null) ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SessionComment comment = comments.get(position);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.interactive_session_comment_list, parent, false);
        }

        ((TextView)view.findViewById(R.id.list_title)).setText(comment.profileName);
        ((TextView)view.findViewById(R.id.list_subtitle)).setText(comment.comment);
        ((TextView)view.findViewById(R.id.list_right)).setText(comment.createdText);

        return view;
    }
}
