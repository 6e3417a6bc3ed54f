/*
 * Feeds a RecyclerView with Report cards, each showing a title, a Glide-loaded preview, a video
 * marker, a collapsible description and share and download buttons. Clicks are forwarded to the
 * OnItemClickListener given to the constructor, while expand state lives in the static
 * expandedItems list keyed by adapter position and is re-applied on every bind. Download state is
 * read at bind time from SocialListFragment and NlcDownloadManager, so the button only changes
 * when the item is bound again.
 */
package de.belsarex.nlc21cm21.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.NlcDownloadManager;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.fragments.SocialListFragment;
import de.belsarex.nlc21cm21.objects.Report;

import java.util.ArrayList;

public class SocialListRecyclerViewAdapter extends RecyclerView.Adapter<SocialListRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";
    /**
     * Collapsed descriptions show this many lines; the toggle compares maxLines against it to tell
     * collapsed from expanded.
     */
    public static int MAX_LINES = 2;
    private ArrayList<Report> mData;
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Static, so shared by all instances; each constructor replaces it, and a new adapter starts
     * with every item collapsed.
     */
    private static ArrayList<Integer> expandedItems;

    public SocialListRecyclerViewAdapter(Context mContext, OnItemClickListener listener, ArrayList<Report> data) {
        this.mContext = mContext;
        this.mData = data;
        this.mListener = listener;
        this.expandedItems = new ArrayList<>(); // to spare expanded state of recycled items
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate new cells
        View view = LayoutInflater.from(mContext).inflate(R.layout.report_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Report report = mData.get(position);

        // Re-applied on every bind because a recycled holder keeps the last item's maxLines.
        if (expandedItems.contains(position)) {
            holder.expandContent();
        } else {
            holder.closeContent();
        }

        //change views
        holder.title.setText(report.getTitle());

        // The preview path is appended to the server base URL and cached on disk, with a white
        // placeholder while loading.
        Glide.with(mContext)
                .load(Globals.getBaseUrl(mContext) + report.getPreview())
                .placeholder(new ColorDrawable(Color.WHITE))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(holder.preview);
        // getSbtype must not return null here, since equals is called on it.
        holder.videoOverlay.setVisibility(report.getSbtype().equals("video") ? View.VISIBLE : View.GONE);

        holder.report_text.setText(report.getDescription());
        holder.report_text.setMovementMethod(LinkMovementMethod.getInstance());

        holder.setClickListener(position, report);
        // A spinner replaces the button while the fragment reports this id downloading; otherwise
        // the button shows delete when the image or file is present, download when not.
        if (SocialListFragment.isFileDownloading(report.getId())) {
            showProgress(holder, true);
        } else {
            if (NlcDownloadManager.isImageDownloaded(report.getFileName()) || NlcDownloadManager.isFileDownloaded(report.getFileName())) {
                holder.downloadButton.setBackgroundResource(R.drawable.delete);
            } else {
                holder.downloadButton.setBackgroundResource(R.drawable.download);
            }
            showProgress(holder, false);
        }

        // Line count is known only after layout, so the check waits until just before drawing and
        // removes itself first to run once per bind; 3 lines with MAX_LINES 2 show the toggle, 2
        // lines hide it.
        holder.report_text.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.report_text.getViewTreeObserver().removeOnPreDrawListener(this);
                if (holder.report_text.getLineCount() <= MAX_LINES) {
                    holder.toggleLinesButton.setVisibility(View.GONE);
                } else {
                    holder.toggleLinesButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Report ids must be numeric strings, or Long.parseLong throws NumberFormatException.
        return Long.parseLong(mData.get(position).getId());
    }

    private void showProgress(ViewHolder holder, boolean visible) {
        if (visible) {
            // INVISIBLE keeps the button's space while the spinner shows.
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        // views
        private TextView title, report_text;
        private ImageView preview, videoOverlay;
        private ImageButton toggleLinesButton;
        private Button shareButton, downloadButton;
        private FrameLayout preview_frame;
        private ProgressBar downloadProgress;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.report_title);
            report_text = itemView.findViewById(R.id.report_text);
            preview = itemView.findViewById(R.id.report_preview);
            videoOverlay = itemView.findViewById(R.id.videoOverlay);
            preview_frame = itemView.findViewById(R.id.preview_frame);
            toggleLinesButton = itemView.findViewById(R.id.toggleLinesButton);
            shareButton = itemView.findViewById(R.id.shareButton);
            downloadButton = itemView.findViewById(R.id.downloadButton);
            downloadProgress = itemView.findViewById(R.id.downloadProgress);
        }

        /**
         * position and report are captured at bind time, and each bind replaces all four
         * listeners.
         */
        void setClickListener(final int position, final Report report) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(position, report);
                }
            };
            preview_frame.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onShareClick(report);
                }
            };
            shareButton.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onDownloadClick(report);
                }
            };
            downloadButton.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // maxLines equal to MAX_LINES means the text is currently collapsed.
                    if (report_text.getMaxLines() == MAX_LINES) {
                        expandContent();
                        expandedItems.add(position);
                    } else {
                        closeContent();
                        // Integer.valueOf forces remove(Object); remove(int) would drop by index,
                        // so position 3 would remove the fourth entry instead of the value 3.
                        expandedItems.remove(Integer.valueOf(position));
                    }
                }
            };
            toggleLinesButton.setOnClickListener(listener);
        }

        private void expandContent() {
            // Unlimited lines and no ellipsis show the whole description.
            report_text.setMaxLines(Integer.MAX_VALUE);
            report_text.setEllipsize(null);
            toggleLinesButton.setImageResource(R.drawable.up);
        }

        private void closeContent() {
            report_text.setMaxLines(MAX_LINES);
            report_text.setEllipsize(TextUtils.TruncateAt.END);
            toggleLinesButton.setImageResource(R.drawable.down);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Report report);

        void onShareClick(Report report);

        void onDownloadClick(Report report);
    }
}
