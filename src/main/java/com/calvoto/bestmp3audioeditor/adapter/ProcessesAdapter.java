/*
 * Feeds a ListView with rows for conversion tasks, held in the adapter's own list. The object lock
 * guards that list in getItem, getItemId and the three list-changing methods. getView recycles
 * rows and has each ViewHolder redraw its row from the task's status: which buttons show, the time
 * text, the progress and the failure label. Taps on a row's buttons pass through
 * DebouncedClickListener subclasses. Open, share and cancel go to ProcessActionListener, and
 * "more" goes to ProcessClickListener.
 */
package com.calvoto.bestmp3audioeditor.adapter;

import app.media.FileUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.DebouncedClickListener;
import app.media.MediaUtils;
import app.media2.ConversionTask;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

public class ProcessesAdapter extends BaseAdapter {

    /**
     * Monitor for every read or replacement of processes in the locked methods.
     */
    private final Object lock = new Object();

    private LayoutInflater inflater;

    /**
     * The adapter's own list. The constructor and setProcesses copy the caller's list, so later
     * changes to the caller's list do not appear until passed in again.
     */
    private List<ConversionTask> processes;

    private final ProcessClickListener clickListener;
    private ProcessActionListener actionListener;

    /**
     * A null list starts the adapter empty instead of failing in getCount.
     */
    public ProcessesAdapter(BaseActivity context, List<ConversionTask> processes, ProcessClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        if (processes == null) {
            this.processes = new ArrayList<>();
        } else {
            this.processes = new ArrayList<>(processes);
        }
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return processes.size();
    }

    /**
     * The id is just the position, so it is not stable when the list changes. Out-of-range
     * positions give -1.
     */
    @Override
    public long getItemId(int i) {
        synchronized (lock) {
            if (i < 0 || i >= processes.size()) {
                return -1;
            }
            return i;
        }
    }

    /**
     * A new row is inflated only when no recycled view is given, and its holder is kept as the
     * view's tag. Every call rebinds, because a recycled row still shows its last task.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ProcessesAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.processing_process_item, viewGroup,
                    false);
            viewHolder = new ProcessesAdapter.ViewHolder
                    (convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProcessesAdapter.ViewHolder) convertView
                    .getTag();
        }
        // An out-of-range position yields null, and bind then returns early, leaving the recycled
        // row's old content.
        viewHolder.bind(getItem(position));
        return convertView;
    }

    @Override
    public ConversionTask getItem(int i) {
        synchronized (lock) {
            if (i < 0 || i >= processes.size()) {
                return null;
            }
            return processes.get(i);
        }
    }

    /**
     * Null empties the current list in place. Otherwise the list is swapped for a copy. The redraw
     * is requested while the lock is held.
     */
    public void setProcesses(List<ConversionTask> processes) {
        synchronized (lock) {
            if (processes == null) {
                this.processes.clear();
            } else {
                this.processes = new ArrayList<>(processes);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the first task with the same id and copies the progress fields into it in
     * place. TextUtils.equals makes two null ids match. With no match nothing changes, but the
     * list still redraws. A null task does nothing.
     */
    public void updateProcess(ConversionTask update) {
        synchronized (lock) {
            if (update != null) {
                for (ConversionTask process : processes) {
                    if (process != null && TextUtils.equals(process.id, update.id)) {
                        // The id itself is not copied, so the row keeps matching later updates for
                        // the same task.
                        process.duration = update.duration;
                        process.elapsed = update.elapsed;
                        process.status = update.status;
                        process.name = update.name;
                        process.command = update.command;
                        process.mediaType = update.mediaType;
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends with no duplicate check, so a task already shown appears twice. A null list returns
     * without a redraw.
     */
    public void addProcesses(List<ConversionTask> processes) {
        synchronized (lock) {
            if (processes == null) {
                return;
            }
            this.processes.addAll(processes);
            notifyDataSetChanged();
        }
    }

    public void setActionListener(ProcessActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Receives the row's open, share and cancel taps with the task bound to that row.
     */
    public interface ProcessActionListener {
        void onOpen(ConversionTask process);

        void onShare(ConversionTask process);

        void onCancel(ConversionTask process);
    }

    /**
     * Receives the "more" tap, which is only visible for successful tasks.
     */
    public interface ProcessClickListener {
        void onProcessClick(ConversionTask process);
    }

    /**
     * Holds a row's views and redraws them from one task. Each status case sets every visibility
     * it uses, because a recycled row may carry another status's layout.
     */
    class ViewHolder {
        @BindView(R.id.file_type)
        AppCompatTextView mFileType;
        @BindView(R.id.process_title)
        AppCompatTextView mTitle;
        @BindView(R.id.process_subtitle)
        AppCompatTextView mSubTitle;
        @BindView(R.id.process_progress)
        ProgressBar mProgressBar;

        @BindView(R.id.canceled_failed_content)
        FrameLayout mCanceledFailedContent;

        @BindView(R.id.txt_process_canceled_failed)
        AppCompatTextView mTxtProcessCanceledFailed;
        @BindView(R.id.cancel)
        FrameLayout mCancel;
        @BindView(R.id.more)
        FrameLayout mMore;
        @BindView(R.id.share)
        FrameLayout mShare;
        @BindView(R.id.open)
        FrameLayout mOpen;

        private View itemView;

        /**
         * A null view leaves the fields unset. bind then checks itemView and does nothing.
         */
        ViewHolder(View itemView) {
            if (itemView == null) {
                return;
            }
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        void bind(ConversionTask process) {

            if (process == null || itemView == null) {
                return;
            }

            // New listeners on every bind tie each button to the task now shown, not the one a
            // recycled row last held.
            mOpen.setOnClickListener(new ActionClickListener(process));
            mShare.setOnClickListener(new ActionClickListener(process));
            mCancel.setOnClickListener(new ActionClickListener(process));
            mMore.setOnClickListener(new MoreClickListener(process));

            Context ctx = itemView.getContext();
            int progress = 0;
            String elapsedTime, duration;

            String fileExt = FileUtils.getExtension(process.name);
            // The first character is dropped when the result is longer than one character. For
            // example, ".mp3" becomes "mp3" and is shown as "MP3".
            fileExt = fileExt.length() > 1 ? fileExt.substring(1) : fileExt;
            mFileType.setText(fileExt.toUpperCase());
            mTitle.setText(FileUtils.getBaseName(process.name));

            ConversionTask.Status status = process.status;
            // Reset first, because the RUNNING case may have disabled cancel on this recycled
            // view.
            mCancel.setEnabled(true);
            switch (status) {
                case PENDING:
                    duration = MediaUtils.formatDate("HH:mm:ss.SSS", process.duration);
                    elapsedTime = MediaUtils.formatDate("HH:mm:ss.SSS", 0);
                    mSubTitle.setText(String.format(Locale.getDefault(), "%s / %s", elapsedTime, duration));
                    mProgressBar.setProgress(progress);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mCanceledFailedContent.setVisibility(View.GONE);
                    mMore.setVisibility(View.GONE);
                    mCancel.setVisibility(View.VISIBLE);
                    mTxtProcessCanceledFailed.setText(null);
                    break;
                case RUNNING:
                    if (process.duration > 0) {
                        // The float cast avoids integer division. For example, elapsed 30000 and
                        // duration 120000 give 0.25 × 100 = 25. A zero or negative duration stays
                        // at 0, which avoids dividing by zero.
                        progress = (int) ((((float) process.elapsed / process.duration)) * 100);
                    } else {
                        progress = 0;
                    }
                    // Cancel turns off once progress reaches 100.
                    mCancel.setEnabled(progress < 100);
                    duration = MediaUtils.formatDate("HH:mm:ss.SSS", process.duration);
                    elapsedTime = MediaUtils.formatDate("HH:mm:ss.SSS", process.elapsed);
                    StyleSpan boldItalic = new StyleSpan(Typeface.BOLD_ITALIC);

                    // The two trailing spaces and the "(" and ")" are what the span bounds below
                    // rely on.
                    String strTime = String.format(Locale.getDefault(), "%s / %s  (%d%%) ", elapsedTime, duration, progress);
                    Spannable spanText = new SpannableStringBuilder(strTime);    // wrap a builder

                    // The span runs from the space before "(" to just after ")". In "… /
                    // 00:02:00.000  (25%) " it covers " (25%)", which becomes bold italic and 1.1
                    // times larger.
                    int start = strTime.lastIndexOf("(") - 1;
                    int end = strTime.lastIndexOf(")") + 1;

                    spanText.setSpan(new RelativeSizeSpan(1.1f), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(boldItalic, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    mSubTitle.setText(spanText);
                    mProgressBar.setProgress(progress);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mCanceledFailedContent.setVisibility(View.GONE);
                    mMore.setVisibility(View.GONE);
                    mCancel.setVisibility(View.VISIBLE);
                    mTxtProcessCanceledFailed.setText(null);
                    break;
                case SUCCESS:
                    duration = MediaUtils.formatDate("HH:mm:ss.SSS", process.duration);
                    mSubTitle.setText(String.format(Locale.getDefault(), "%s", duration));
                    // INVISIBLE keeps the bar's space so the row height does not change. The
                    // finished states show "more" instead of cancel.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mCanceledFailedContent.setVisibility(View.GONE);
                    mMore.setVisibility(View.VISIBLE);
                    mCancel.setVisibility(View.GONE);
                    mTxtProcessCanceledFailed.setText(null);
                    break;
                case CANCEL:
                    duration = MediaUtils.formatDate("HH:mm:ss.SSS", process.duration);
                    elapsedTime = MediaUtils.formatDate("HH:mm:ss.SSS", process.elapsed);
                    mSubTitle.setText(String.format(Locale.getDefault(), "%s / %s", elapsedTime, duration));
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mCanceledFailedContent.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    // This label view is shared by the cancel, fail, no-space and deleted states,
                    // so each case sets both the text and its colour.
                    mTxtProcessCanceledFailed.setText(ctx.getString(R.string.canceled));
                    mTxtProcessCanceledFailed.setTextColor(ContextCompat.getColor(ctx, R.color.converter_canceled_txt_color));
                    break;
                case FAIL:
                    duration = MediaUtils.formatDate("HH:mm:ss.SSS", process.duration);
                    elapsedTime = MediaUtils.formatDate("HH:mm:ss.SSS", process.elapsed);
                    mSubTitle.setText(String.format(Locale.getDefault(), "%s / %s", elapsedTime, duration));
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mCanceledFailedContent.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    mTxtProcessCanceledFailed.setText(ctx.getString(R.string.process_failed));
                    mTxtProcessCanceledFailed.setTextColor(ContextCompat.getColor(ctx, R.color.converter_failed_txt_color));
                    break;
                case NO_LEFT_SPACE_ERROR:
                    duration = MediaUtils.formatDate("HH:mm:ss.SSS", process.duration);
                    elapsedTime = MediaUtils.formatDate("HH:mm:ss.SSS", process.elapsed);
                    mSubTitle.setText(String.format(Locale.getDefault(), "%s / %s", elapsedTime, duration));
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mCanceledFailedContent.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    mTxtProcessCanceledFailed.setText(ctx.getString(R.string.converter_no_space_error));
                    mTxtProcessCanceledFailed.setTextColor(ContextCompat.getColor(ctx, R.color.converter_failed_txt_color));
                    break;
                // Shows only the duration, with an italic "deleted" label. None of the action
                // buttons are visible.
                case DELETED:
                    duration = MediaUtils.formatDate("HH:mm:ss.SSS", process.duration);
                    mSubTitle.setText(String.format(Locale.getDefault(), "%s", duration));
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mCanceledFailedContent.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    SpannableString deletedTxt = new SpannableString(ctx.getString(R.string.deleted));
                    deletedTxt.setSpan(new StyleSpan(Typeface.ITALIC), 0, deletedTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTxtProcessCanceledFailed.setText(deletedTxt);
                    mTxtProcessCanceledFailed.setTextColor(ContextCompat.getColor(ctx, R.color.converter_deleted_txt_color));
                    break;
            }
        }
    }

    /**
     * One class serves three buttons and chooses the callback by the clicked view's id. With no
     * action listener set, the tap is ignored.
     */
    private class ActionClickListener extends DebouncedClickListener {
        private ConversionTask process;

        private ActionClickListener(ConversionTask process) {
            this.process = process;
        }

        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();

            if (id == R.id.cancel) {
                if (actionListener != null) {
                    actionListener.onCancel(process);
                }

            } else if (id == R.id.share) {
                if (actionListener != null) {
                    actionListener.onShare(process);
                }

            } else if (id == R.id.open) {
                if (actionListener != null) {
                    actionListener.onOpen(process);
                }
            }
        }
    }

    /**
     * Forwards the "more" tap with the row's task to the listener given in the constructor, if one
     * was given.
     */
    private class MoreClickListener extends DebouncedClickListener {
        private ConversionTask process;

        public MoreClickListener(ConversionTask process) {
            this.process = process;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (clickListener != null) {
                clickListener.onProcessClick(process);
            }
        }
    }
}
