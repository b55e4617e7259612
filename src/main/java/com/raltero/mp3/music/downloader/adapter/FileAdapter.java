/*
 * Keeps an ordered list of rows and binds each one into a download item. Each row wraps a shared
 * MyDownload plus an ETA and a speed that exist only in memory. Saved records are appended in
 * bulk, and new downloads go in at position 0. update writes Fetch's status and progress into the
 * record and redraws that row, drops the row for removed or deleted downloads, and fires
 * onCompleteDownload after the redraw on a move into COMPLETED. Row buttons read the record's
 * status when clicked. The remove and delete buttons drop the row before calling the listener.
 */
package com.raltero.mp3.music.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raltero.mp3.music.downloader.R;
import com.raltero.mp3.music.downloader.listener.ActionListener;
import com.raltero.mp3.music.downloader.model.MyDownload;
import com.raltero.mp3.music.downloader.util.Util;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads list, newest first. Rows hold the same MyDownload objects as ConfigData, so the
 * status and progress set here are the ones saved. Row buttons pass the download id to
 * ActionListener; completion passes the whole record, once.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    private final Context mContext;
    private final ActionListener mActionListener;
    /**
     * Rows in display order, so a list index equals the adapter position. Lookups by download id
     * are linear scans, and the first row with a matching id wins.
     */
    private final List<Row> mRows = new ArrayList<>();

    /**
     * Both in-memory values start at Util's unknown markers. A row loaded from an earlier run
     * therefore shows no time or speed until Fetch reports one.
     */
    private static class Row {
        final MyDownload myDownload;
        long etaInMilliseconds = Util.UNKNOWN_REMAINING_TIME;
        long downloadedBytesPerSecond = Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND;

        Row(MyDownload myDownload) {
            this.myDownload = myDownload;
        }
    }

    public FileAdapter(Context context, ActionListener actionListener) {
        mContext = context;
        mActionListener = actionListener;
    }

    /**
     * Appends after any existing rows in the given order, then redraws everything. Unlike
     * addDownload, it makes no duplicate check.
     */
    public void addPreviousDownloadedItems(List<MyDownload> myDownloads) {
        for (MyDownload myDownload : myDownloads) {
            mRows.add(new Row(myDownload));
        }
        notifyDataSetChanged();
    }

    public void addDownload(Download download, MyDownload myDownload) {
        // A download whose id already has a row is ignored, so a repeated add event never makes a
        // second row.
        if (indexOf(download.getId()) < 0) {
            mRows.add(0, new Row(myDownload));
            notifyItemInserted(0);
        }
    }

    public void update(Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
        // removeRow does nothing if the row is already gone, for example after the row's own
        // remove or delete button dropped it first.
        if (download.getStatus() == Status.REMOVED || download.getStatus() == Status.DELETED) {
            removeRow(download.getId());
            return;
        }
        int position = indexOf(download.getId());
        // Updates for ids with no row, whether not yet added or already removed, are dropped.
        if (position < 0) {
            return;
        }
        Row row = mRows.get(position);
        // Computed before the status is overwritten. It is true only on the first update that
        // moves the record into COMPLETED, so a repeated COMPLETED update never calls
        // onCompleteDownload again.
        boolean completes = download.getStatus() == Status.COMPLETED
                && row.myDownload.getStatus() != Status.COMPLETED.getValue();
        row.myDownload.setStatus(download.getStatus().getValue());
        row.myDownload.setProgress(download.getProgress());
        row.etaInMilliseconds = etaInMilliseconds;
        row.downloadedBytesPerSecond = downloadedBytesPerSecond;
        notifyItemChanged(position);
        // The listener runs after the redraw and gets the shared record, which already holds
        // COMPLETED and the final progress.
        if (completes) {
            mActionListener.onCompleteDownload(row.myDownload);
        }
    }

    /**
     * Returns -1 when no row has the id; every caller treats a negative result as no row.
     */
    private int indexOf(int downloadId) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i).myDownload.getId() == downloadId) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Row row = mRows.get(position);
        final int id = row.myDownload.getId();
        // Maps the stored int back to Fetch's Status enum.
        Status status = Status.valueOf(row.myDownload.getStatus());
        holder.mTitleTextView.setText(row.myDownload.getTitle());
        Glide.with(mContext).load(row.myDownload.getThumbnail()).into(holder.mThumbnailImageView);
        // A negative progress means the size is unknown. The bar then spins as indeterminate,
        // Math.max pins its value at 0, and the percent text below is left out.
        holder.mProgressBar.setIndeterminate(row.myDownload.getProgress() < 0);
        holder.mProgressBar.setProgress(Math.max(row.myDownload.getProgress(), 0));

        // Capitalises the enum name, so DOWNLOADING becomes Downloading. With progress 50, an ETA
        // of 12500 ms and 204800 B/s, integer division gives "Downloading 50%, 12 s left, 200
        // KB/s".
        String text = status.name().charAt(0) + status.name().substring(1).toLowerCase();
        if (row.myDownload.getProgress() >= 0) {
            text += " " + row.myDownload.getProgress() + "%";
        }
        if (row.etaInMilliseconds != Util.UNKNOWN_REMAINING_TIME) {
            text += ", " + row.etaInMilliseconds / 1000 + " s left";
        }
        if (row.downloadedBytesPerSecond != Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND) {
            text += ", " + row.downloadedBytesPerSecond / 1024 + " KB/s";
        }
        holder.mStatusTextView.setText(text);

        // Visibility is reset on every bind because a recycled holder may still be GONE from a row
        // in another status.
        holder.mActionButton.setVisibility(View.VISIBLE);
        switch (status) {
            case QUEUED:
            case DOWNLOADING:
                holder.mActionButton.setText(R.string.pause);
                break;
            case PAUSED:
                holder.mActionButton.setText(R.string.resume);
                break;
            case FAILED:
                holder.mActionButton.setText(R.string.retry);
                break;
            case COMPLETED:
                holder.mActionButton.setText(R.string.play);
                break;
            // Any status not listed above, including REMOVED, hides the action button.
            default:
                holder.mActionButton.setVisibility(View.GONE);
        }
        holder.mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the status when clicked rather than when bound, because update mutates the
                // shared record between binds. QUEUED, DOWNLOADING and any unlisted status fall
                // through to pause.
                switch (Status.valueOf(row.myDownload.getStatus())) {
                    case PAUSED:
                        mActionListener.onResumeDownload(id);
                        break;
                    case FAILED:
                        mActionListener.onRetryDownload(id);
                        break;
                    case COMPLETED:
                        mActionListener.onPlayDownload(id);
                        break;
                    default:
                        mActionListener.onPauseDownload(id);
                }
            }
        });
        holder.mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row goes before the listener acts. A later REMOVED update from Fetch for
                // this id then finds no row and does nothing.
                removeRow(id);
                mActionListener.onRemoveDownload(id);
            }
        });
        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRow(id);
                mActionListener.onDeleteDownload(id);
            }
        });
    }

    /** The row buttons remove their row here too: Fetch does not know rows from an earlier run. */
    private void removeRow(int downloadId) {
        int position = indexOf(downloadId);
        if (position >= 0) {
            mRows.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    /**
     * Looks up the item's views once per inflated row, so binding never repeats findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mThumbnailImageView;
        final TextView mTitleTextView;
        final TextView mStatusTextView;
        final ProgressBar mProgressBar;
        final Button mActionButton;
        final Button mRemoveButton;
        final Button mDeleteButton;

        ViewHolder(View view) {
            super(view);
            mThumbnailImageView = view.findViewById(R.id.thumbnail_imageView);
            mTitleTextView = view.findViewById(R.id.title_textView);
            mStatusTextView = view.findViewById(R.id.status_textView);
            mProgressBar = view.findViewById(R.id.download_progressBar);
            mActionButton = view.findViewById(R.id.action_button);
            mRemoveButton = view.findViewById(R.id.remove_button);
            mDeleteButton = view.findViewById(R.id.delete_button);
        }
    }
}
