/*
 * Binds a list of upload entries that the caller owns to the rows of a RecyclerView, reading each
 * entry's upload state code: 1 is done, 2 is failed, and anything else is waiting. The one entry
 * passed to setUploadingFile shows a progress bar and the texts from the ProgressListener; the
 * other entries show their size. Taps, retries and deletes go to the ItemActionListener, which is
 * looked up when the tap happens, so both listeners may be set after binding. Progress changes
 * appear only when the caller asks for a rebind, for example through setUploadingFile.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * The rows of the upload list: each file's name and state, and the progress of the one being
 * uploaded.
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.ViewHolder> {

    private final Context context;
    private final List<ImportFileInfo> files;
    private ImportFileInfo uploadingFile;
    private ItemActionListener itemActionListener;
    private ProgressListener progressListener;

    public UploadAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    public void setUploadingFile(ImportFileInfo uploadingFile) {
        this.uploadingFile = uploadingFile;
        // Rebinds every row, both to show the new file's bar and to hide the previous file's bar.
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_upload_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ImportFileInfo file = files.get(position);
        holder.nameText.setText(file.getName());
        // Compares by identity, not equality, so an equal but separate ImportFileInfo shows no
        // progress; the bar also hides as soon as the state leaves 0.
        boolean uploading = file == uploadingFile && file.getUpload() == 0 && progressListener != null;
        holder.progressBar.setVisibility(uploading ? View.VISIBLE : View.GONE);
        if (uploading) {
            holder.progressBar.setProgress(progressListener.getProgress(file));
            holder.progressText.setText(progressListener.getProgressText(file));
            holder.speedText.setText(progressListener.getSpeedText(file));
        } else {
            holder.progressText.setText(FileSizeFormatter.format(file.length()));
            // Holders are reused, so a row that showed an upload before must have its speed text
            // cleared.
            holder.speedText.setText("");
        }
        int state = file.getUpload();
        holder.stateText.setText(context.getString(state == 1 ? R.string.upload_state_done
                : state == 2 ? R.string.upload_state_failed : R.string.upload_state_waiting));
        // The handlers are replaced on every bind so that they capture this position's file, not
        // the file the holder showed before.
        holder.itemView.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onItemClick(file);
            }
        });
        holder.stateText.setOnClickListener(v -> {
            // The state is read when the tap happens, so a row retries only if it is failed at
            // that moment, whatever it was when bound.
            if (itemActionListener != null && file.getUpload() == 2) {
                itemActionListener.onRetry(file);
            }
        });
        holder.deleteButton.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onDelete(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Finds its six views once, when created, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView progressText;
        final TextView speedText;
        final TextView stateText;
        final TextView deleteButton;
        final ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            progressText = itemView.findViewById(R.id.tv_progress);
            speedText = itemView.findViewById(R.id.tv_speed);
            stateText = itemView.findViewById(R.id.tv_state);
            deleteButton = itemView.findViewById(R.id.tv_delete);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    public interface ProgressListener {
        int getProgress(ImportFileInfo item);

        String getProgressText(ImportFileInfo item);

        String getSpeedText(ImportFileInfo item);
    }

    public interface ItemActionListener {
        void onDelete(ImportFileInfo item);

        void onItemClick(ImportFileInfo item);

        void onRetry(ImportFileInfo item);
    }
}
