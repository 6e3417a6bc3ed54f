/*
 * Supplies the rows of a sub-item ListView from a list of NavMenuItem, showing each item's title
 * and an icon loaded by Glide from its icon URL. getView uses the holder pattern: it inflates
 * exp_subitem_list only when no view is offered for reuse, and otherwise takes the cached views
 * from the view's tag.
 */
package de.belsarex.nlc21cm21.adapter.expMenuList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.objects.NavMenuItem;

import java.util.ArrayList;

public class SubItemListAdapter extends BaseAdapter {

    //vars
    private ArrayList<NavMenuItem> mData;
    private Context mContext;
    private LayoutInflater layoutinflater;

    public SubItemListAdapter(Context context, ArrayList<NavMenuItem> aListItem) {
        mContext = context;
        mData = aListItem;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the NavMenuItem. ExpRecyclerViewAdapter looks the
        // item up in its own list by that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on every call, including reuse, but it is needed only on the
        // inflate path.
        layoutinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder listViewHolder;
        if(convertView == null){
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.exp_subitem_list, parent, false);
            listViewHolder.item_title = convertView.findViewById(R.id.subitem_title);
            listViewHolder.item_icon = convertView.findViewById(R.id.subitem_icon);
            // Storing the holder as the tag lets a reused convertView skip the findViewById
            // lookups.
            convertView.setTag(listViewHolder);
        }else{
            listViewHolder = (ViewHolder)convertView.getTag();
        }
        NavMenuItem menuItem = mData.get(position);

        // Title and icon are set on every call because a reused view still shows the previous
        // row's content.
        listViewHolder.item_title.setText(menuItem.getTitle());

        Glide.with(mContext)
                .load(menuItem.getIcon_url())
                .into(listViewHolder.item_icon);

        return convertView;
    }

    static class ViewHolder {
        protected TextView item_title;
        protected ImageView item_icon;
    }
}
