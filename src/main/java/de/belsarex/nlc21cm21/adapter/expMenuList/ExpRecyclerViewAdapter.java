/*
 * Builds an expandable navigation menu in which each NavMenuItem row shows a title and an icon. An
 * item with sub-items also carries an embedded list of them, which a tap on the header opens or
 * closes. The static expandedItems list records which positions are open; toggleSubItemList fills
 * it and every bind reads it. Header taps on items without sub-items go to the
 * OnItemClickListener, while taps inside a sub-item list go straight to MainActivity.onMenuClick.
 */
package de.belsarex.nlc21cm21.adapter.expMenuList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.belsarex.nlc21cm21.MainActivity;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.objects.NavMenuItem;
import de.belsarex.nlc21cm21.utils.ExpandableHeightListView;

import java.util.ArrayList;

public class ExpRecyclerViewAdapter extends RecyclerView.Adapter<ExpRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";

    //vars
    private ArrayList<NavMenuItem> mData;
    private Context mContext;

    private OnItemClickListener mListener;
    /**
     * Because it is static, it is shared by every instance and reached from ViewHolder through the
     * class name. It holds adapter positions, not items. Each new adapter replaces it with an
     * empty list, which collapses all rows.
     */
    public static ArrayList<Integer> expandedItems;


    public ExpRecyclerViewAdapter(Context context, OnItemClickListener listener, ArrayList<NavMenuItem> aListItem) {
        mContext = context;
        mData = aListItem;
        mListener = listener;
        expandedItems = new ArrayList<Integer>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.exp_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final NavMenuItem menuItem = mData.get(position);

        // Init Subitem ArrayList
        final ArrayList<NavMenuItem> subItems = new ArrayList<NavMenuItem>();

        // Set Name of Menu Item
        holder.header_text.setText(menuItem.getTitle());

        // Hide Sub Items if not expanded
        if (expandedItems.contains(position)) {
            // Visibility and arrow are reset from expandedItems on every bind, since a recycled
            // holder may still show another row's open state.
            holder.subitemContainer.setVisibility(View.VISIBLE);
            holder.header_expand.setImageResource(R.drawable.arrow_up);
        } else {
            holder.subitemContainer.setVisibility(View.GONE);
            holder.header_expand.setImageResource(R.drawable.arrow_down);
        }

        // Use Glide to load Icon by URL
        Glide.with(mContext)
                .load(menuItem.getIcon_url())
                .into(holder.header_icon);

        // Set Expand Button visibility to hide for no subitems
        if (menuItem.getSubitems() != null) {
            // Any non-null sub-item map gets the arrow and a list adapter, even an empty map.
            holder.header_expand.setVisibility(View.VISIBLE);

            // Populate subitem list with Sub Items
            subItems.addAll(menuItem.getSubitems().values());
            // subItems is the list the sub-item click handler below indexes into. Sub-list row n
            // therefore maps to the nth value of getSubitems() in that map's iteration order.
            SubItemListAdapter arrayAdapter = new SubItemListAdapter(mContext, subItems);
            holder.subitemContainer.setAdapter(arrayAdapter);

            holder.subitemContainer.setExpanded(true);
        } else {
            holder.header_expand.setVisibility(View.GONE);
        }

        // Listen for clicks on SubItems
        holder.subitemContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the row within the sub-list and shadows the outer menu
                // position.
                MainActivity.onMenuClick(subItems.get(position));
            }
        });

        // Listen for Item Clicks
        holder.setClickListener(position, menuItem);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, NavMenuItem item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private ExpandableHeightListView subitemContainer;
        private ConstraintLayout headerContainer;
        private TextView header_text;
        private ImageView header_icon;
        private ImageView header_expand;

        public ViewHolder(View itemView) {
            super(itemView);
            headerContainer = itemView.findViewById(R.id.container_header);
            subitemContainer = itemView.findViewById(R.id.subitem_list);
            header_text = itemView.findViewById(R.id.header_text);
            header_icon = itemView.findViewById(R.id.header_icon);
            header_expand = itemView.findViewById(R.id.header_expand);
        }

        void setClickListener(final int position, final NavMenuItem navMenuItem) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whether sub-items are null decides the action: null reports the item, while
                    // any map, even an empty one, toggles the list.
                    if (navMenuItem.getSubitems() == null) {
                        mListener.onItemClick(position, navMenuItem);
                    } else {
                        toggleSubItemList(position);
                    }
                }
            };
            headerContainer.setOnClickListener(listener);
        }

        /**
         * Toggle visibility of sub item list
         * @param position position of the item
         */
        private void toggleSubItemList(int position) {
            // The toggle reads the container's current visibility, which the last bind set from
            // expandedItems, so the stored list and the screen stay in step.
            if (subitemContainer.getVisibility() == View.VISIBLE) {
                subitemContainer.setVisibility(View.GONE);
                header_expand.setImageResource(R.drawable.arrow_down);
                // Integer.valueOf is needed because remove(int) would delete by index. For
                // example, closing position 3 would drop the fourth entry instead of the value 3.
                ExpRecyclerViewAdapter.expandedItems.remove(Integer.valueOf(position));
            } else {
                subitemContainer.setVisibility(View.VISIBLE);
                header_expand.setImageResource(R.drawable.arrow_up);
                // Opening happens only from the hidden state, so each open adds the position once
                // and each close removes it.
                ExpRecyclerViewAdapter.expandedItems.add(position);
            }
        }

    }
}
