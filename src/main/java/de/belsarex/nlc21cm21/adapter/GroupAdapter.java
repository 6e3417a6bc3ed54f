/*
 * Shows each Group's title in a list row, reusing inflated rows through a GroupHolder stored in
 * the row tag.
 */
package de.belsarex.nlc21cm21.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.objects.Group;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<Group> {
    // General
    private Context context = null;
    private List<Group> data = null;
    private int layoutResourceId;

    public GroupAdapter(Context context, int layoutResourceId, List<Group> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GroupHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new GroupHolder();
            holder.groupTitle = row.findViewById(R.id.group_title_textview);

            row.setTag(holder);
        } else {
            holder = (GroupHolder) row.getTag();
        }

        // The row is made clickable with a listener that does nothing, so a tap is handled by the
        // row itself and has no effect.
        row.setClickable(true);
        Group group = data.get(position);
        holder.groupTitle.setText(group.getTitle());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return row;
    }

    static class GroupHolder {
        TextView groupTitle;
    }
}
