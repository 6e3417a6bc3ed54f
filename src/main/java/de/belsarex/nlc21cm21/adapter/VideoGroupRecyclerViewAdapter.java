/*
 * Shows VideoGroup entries as rows from basic_list_item, each with the group title and an icon
 * fetched by Glide from the app's base URL. Binding sets the text, starts the image load into the
 * preview, and attaches one click handler to both the title and the icon. That handler forwards
 * the bound position and group to the OnItemClickListener passed to the constructor. The group
 * list is kept by reference and read at every bind.
 */
package de.belsarex.nlc21cm21.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.objects.video.VideoGroup;

import java.util.ArrayList;

public class VideoGroupRecyclerViewAdapter extends RecyclerView.Adapter<VideoGroupRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";

    //vars
    private ArrayList<VideoGroup> mData;
    private Context mContext;

    private OnItemClickListener mListener;

    public VideoGroupRecyclerViewAdapter(Context context, OnItemClickListener listener, ArrayList<VideoGroup> aListItem) {
        mContext = context;
        mData = aListItem;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.basic_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoGroup videoGroup = mData.get(position);

        holder.title.setText(videoGroup.getTitle());
        // The icon path is appended directly to Globals.getBaseUrl with no separator added, so
        // getIconSrc must fit the base exactly as returned. A white placeholder fills the view
        // until the load finishes, and DiskCacheStrategy.ALL keeps both the fetched and the
        // resized image on disk for later binds of the same group.
        Glide.with(mContext)
                .load(Globals.getBaseUrl(mContext) + videoGroup.getIconSrc())
                .placeholder(new ColorDrawable(Color.WHITE))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(holder.preview);

        holder.setClickListener(position, videoGroup);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, VideoGroup videoGroup);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private TextView title;
        private ImageView preview;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.report_title);
            preview = itemView.findViewById(R.id.report_preview);
        }

        /**
         * One listener instance serves both title and preview, so both report the same position
         * and group. It is rebuilt on every bind because a recycled holder may now show a
         * different group.
         */
        void setClickListener(final int position, final VideoGroup videoGroup) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, videoGroup);
                }
            };

            title.setOnClickListener(listener);
            preview.setOnClickListener(listener);
        }

    }
}
