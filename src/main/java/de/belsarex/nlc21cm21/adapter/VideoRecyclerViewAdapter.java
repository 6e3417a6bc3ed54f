/*
 * Renders VideoItem rows with a title, an HTML description, a preview image, a download button
 * that becomes a progress bar while a download runs, and an optional share button. Each bind
 * derives the button states from two outside checks: VideoFragment.isFileDownloading by item id
 * and NlcDownloadManager.isFileDownloaded by file name. Taps go to three callbacks on
 * OnItemClickListener: opening the item, download and share. The download tap also shows the
 * progress bar locally. The context comes from the fragment at construction, while image loads are
 * tied to the fragment's activity.
 */
package de.belsarex.nlc21cm21.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.NlcDownloadManager;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.fragments.VideoFragment;
import de.belsarex.nlc21cm21.objects.video.VideoItem;

import java.util.ArrayList;

public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";

    //vars
    private ArrayList<VideoItem> mData;
    private Context mContext;
    private Fragment fragment;

    private OnItemClickListener mListener;

    /**
     * The fragment's context is read only once, here, and reused for inflating rows and building
     * image URLs. Construct the adapter only after the fragment is attached.
     */
    public VideoRecyclerViewAdapter(Fragment fragment, OnItemClickListener listener, ArrayList<VideoItem> aListItem) {
        this.fragment = fragment;
        mContext = this.fragment.getContext();
        mData = aListItem;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoItem videoItem = mData.get(position);

        holder.title.setText(videoItem.getTitle());

        // Parse the description to html
        CharSequence parsedDescription = Html.fromHtml(videoItem.getDescription());
        holder.description.setText(parsedDescription);

        // For shareable items, share is first set to a disabled button with the share3 background.
        // It is switched to the active icon and enabled further down only once the file is on
        // disk. This reset matters because a recycled holder may still carry another row's enabled
        // state.
        if(videoItem.isShare()){
            holder.share.setVisibility(View.VISIBLE);
            holder.share.setBackgroundResource(R.drawable.share3);
            holder.share.setEnabled(false);
        } else {
            holder.share.setVisibility(View.GONE);
        }

        // Check if file is downloading
        if (VideoFragment.isFileDownloading(videoItem.getId())) {
            // A running download takes precedence over the downloaded check: the button is hidden
            // behind the spinner, and share stays disabled.
            showProgress(holder, true);
        } else {
            // Check if file is downloaded
            if (NlcDownloadManager.isFileDownloaded(videoItem.getFileName())) {
                // A finished file turns the download button into a delete button. The same click
                // handler still reports onDownloadClick in both states.
                holder.download.setBackgroundResource(R.drawable.delete);
                showProgress(holder, false);
                if (videoItem.isShare()) {
                    holder.share.setBackgroundResource(R.drawable.ic_share_variant_black_48dp);
                    holder.share.setEnabled(true);
                }
            } else {
                holder.download.setBackgroundResource(R.drawable.download);
                showProgress(holder, false);
            }
        }

        // The image request is tied to the fragment's activity rather than mContext. The image
        // path is appended straight to the base URL with no separator.
        Glide.with(this.fragment.getActivity())
                .load(Globals.getBaseUrl(mContext) + videoItem.getImgSrc())
                .placeholder(new ColorDrawable(Color.WHITE))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(holder.preview);

        holder.setClickListener(position, videoItem);
    }

    /**
     * Swaps between the download button and its spinner. The button becomes INVISIBLE rather than
     * GONE, so it keeps its layout space, while a hidden spinner is removed from layout entirely.
     */
    private void showProgress(ViewHolder holder, boolean show) {
        if (show) {
            holder.download.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            holder.download.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        VideoItem videoItem = mData.get(position);
        // Item ids must be numeric strings: an id of "42" gives 42, while a non-numeric or null id
        // throws NumberFormatException.
        return Long.parseLong(videoItem.getId());
    }

    public interface OnItemClickListener {
        void onItemClick(int position, VideoItem videoItem);

        void onDownloadClick(int position, VideoItem videoItem);

        void onShareClick(int position, VideoItem videoItem);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private TextView title;
        private TextView description;
        private ImageView preview;
        private Button download;
        private ProgressBar downloadProgress;
        private Button share;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_title);
            description = itemView.findViewById(R.id.video_descr);
            preview = itemView.findViewById(R.id.video_preview);
            download = itemView.findViewById(R.id.downloadButton);
            downloadProgress = itemView.findViewById(R.id.downloadProgress);
            share = itemView.findViewById(R.id.shareButton);
        }

        void setClickListener(final int position, final VideoItem videoItem) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, videoItem);
                }
            };

            View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called first. The spinner then appears only if the file was
                    // not already on disk, so a tap in the delete state leaves the button visible.
                    // On later binds the spinner stays only while VideoFragment reports the id as
                    // downloading.
                    mListener.onDownloadClick(position, videoItem);

                    if (!NlcDownloadManager.isFileDownloaded(videoItem.getFileName())) {
                        showProgress(ViewHolder.this, true);
                    }
                }
            };

            View.OnClickListener onShareClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.onShareClick(position, videoItem);
                }
            };

            // Title, preview and description share the open handler; download and share each get
            // their own.
            title.setOnClickListener(onClickListener);
            preview.setOnClickListener(onClickListener);
            description.setOnClickListener(onClickListener);
            download.setOnClickListener(onDownloadClickListener);
            share.setOnClickListener(onShareClickListener);
        }

    }
}
