/*
 * Binds a list of plain strings to rows inflated from type_item, each row showing the string in
 * one TextView. Every bind attaches a new click handler to that row's text, which reports the
 * bound position and string to the OnItemClickListener given at construction. The adapter reads
 * the caller's list directly at each bind and count.
 */
package de.belsarex.nlc21cm21.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.belsarex.nlc21cm21.R;

import java.util.ArrayList;

public class SocialListTypesRecyclerViewAdapter extends RecyclerView.Adapter<SocialListTypesRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";

    //vars
    private ArrayList<String> mData;
    private Context mContext;

    private OnItemClickListener mListener;

    /**
     * The list reference is kept as given, not copied, so later changes to it show only after the
     * usual RecyclerView notify calls.
     */
    public SocialListTypesRecyclerViewAdapter(Context context, OnItemClickListener listener, ArrayList<String> aListItem) {
        mContext = context;
        mData = aListItem;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.type_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String type = mData.get(position);

        holder.text.setText(type);
        // Only the text view receives a handler; the rest of the row gets none from this adapter.
        holder.setClickListener(position, type);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        /**
         * Receives the position and string captured when the row was last bound.
         */
        void onItemClick(int position, String type);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.type_name);
        }

        void setClickListener(final int position, final String type) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, type);
                }
            };

            text.setOnClickListener(listener);
        }

    }
}
