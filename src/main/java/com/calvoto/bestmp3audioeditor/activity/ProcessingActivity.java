/*
 * Runs a queue of audio conversion tasks through ConvertService and shows each task's state in a
 * ProcessesAdapter list. createIntentWithProcesses packs the tasks and a parent class into the
 * launch intent. handleIntent then starts the service in the foreground, or asks for storage
 * permission first. Service callbacks update the rows through convertListener. Tapping a row
 * stores it in pendingProcess and opens an options sheet; its choice returns through a main-thread
 * Handler. Delete, permission and write-settings screens report back to onActivityResult under
 * request codes 102 to 105. navigateUp is the common exit.
 */
package com.calvoto.bestmp3audioeditor.activity;

import app.media.FileUtils;

import app.media.MediaStoreUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calvoto.bestmp3audioeditor.ConvertService;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.adapter.ProcessesAdapter;
import com.calvoto.bestmp3audioeditor.database.MediaRecords;
import com.calvoto.bestmp3audioeditor.dialog.MediaInfoDialog;
import com.calvoto.bestmp3audioeditor.dialog.MusicPlayer;
import com.calvoto.bestmp3audioeditor.dialog.ProcessingAudioOptionsSheet;
import com.calvoto.bestmp3audioeditor.outfolder.activity.OutFolderActivity;
import com.calvoto.bestmp3audioeditor.widget.FixedKeyboardEditText;

import app.media.MediaUtils;

import app.media2.ConversionTask;
import app.media2.FfmpegCommand;

import androidx.core.content.ContextCompat;

import app.media.DebouncedClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessingActivity extends AdActivity
{
    /**
     * Null until onStorageReady builds it, which is why the callbacks and the rename code check it
     * first.
     */
    ProcessesAdapter processesAdapter;
    /**
     * The row last tapped. It is set before the options sheet opens and read later by
     * onActivityResult and the rename flow, because their results arrive after the click handler
     * has returned.
     */
    ConversionTask pendingProcess;
    /**
     * Mirrors whether FLAG_KEEP_SCREEN_ON is currently added, so the window flag is only added or
     * cleared on a real change.
     */
    private boolean keepScreenOn;
    /**
     * Created in onStorageReady; used to drop or rewrite stored paths after a file is deleted or
     * renamed.
     */
    MediaRecords database;
    /**
     * Registered in startConversion or when re-attaching to a running service, and removed in
     * onDestroy. Every callback hides the progress bar and shows the list, because any report from
     * the service means the task list is now known.
     */
    private ConvertService.ConversionListener convertListener = new ConvertService.ConversionListener()
    {
        @Override
        public void onCurrentChanged(ConversionTask finishedProcess, ConversionTask startedProcess)
        {
            ((TextView) findViewById(R.id.txt_run_bg)).setText(R.string.run_in_bg);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            if (processesAdapter != null)
            {
                // Moving from one task to the next changes two rows at once, so both are
                // refreshed.
                processesAdapter.updateProcess(finishedProcess);
                processesAdapter.updateProcess(startedProcess);
            }
        }

        @Override
        public void onProcessesAdded(List<ConversionTask> addedTasks)
        {
            ((TextView) findViewById(R.id.txt_run_bg)).setText(R.string.run_in_bg);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            if (processesAdapter != null)
                processesAdapter.addProcesses(addedTasks);
        }

        @Override
        public void onError(Exception e, List<ConversionTask> restTasks)
        {
            // The tasks still left replace the whole list.
            processesAdapter.setProcesses(restTasks);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            // Only this exact message, while the service has stopped, counts as a bad launch: the
            // screen is left. Any other error, or a null one, marks the run as done and shows the
            // finished toast.
            if (e != null && "Invalid command list".equals(e.getMessage()) && !ConvertService.isRunning())
            {
                // The toast is skipped when this is the task root; in that case navigateUp
                // relaunches the parent screen instead.
                if (!isTaskRoot())
                    Toast.makeText(getApplicationContext(), ProcessingActivity.this.getString(R.string.invalid_command),
                            Toast.LENGTH_LONG).show();
                ProcessingActivity.this.navigateUp();
            } else
            {
                ((TextView) findViewById(R.id.txt_run_bg)).setText(R.string.done);
                MediaUtils.showToast(ProcessingActivity.this.getApplicationContext(), ProcessingActivity.this.getString(R.string.process_finished), false);
            }
        }

        // Replaces the whole list, while onProcessesAdded only appends to it.
        @Override
        public void onProcessesStarted(List<ConversionTask> tasks)
        {
            ((TextView) findViewById(R.id.txt_run_bg)).setText(R.string.run_in_bg);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            if (processesAdapter != null)
                processesAdapter.setProcesses(tasks);
        }

        @Override
        public void onProcessFinished(ConversionTask finishedProcess)
        {
            ((TextView) findViewById(R.id.txt_run_bg)).setText(R.string.run_in_bg);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            if (processesAdapter != null)
                processesAdapter.updateProcess(finishedProcess);
        }

        // Each progress report refreshes only the running task's row.
        @Override
        public void onProgress(ConversionTask runningTask, int progress)
        {
            ((TextView) findViewById(R.id.txt_run_bg)).setText(R.string.run_in_bg);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            if (processesAdapter != null)
                processesAdapter.updateProcess(runningTask);
        }

        @Override
        public void onProcessCancelled(ConversionTask task)
        {
            ((TextView) findViewById(R.id.txt_run_bg)).setText(R.string.run_in_bg);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            if (processesAdapter != null)
                processesAdapter.updateProcess(task);
        }
    };

    /**
     * Row buttons from the adapter. Open and share use task.name as the file path, while cancel is
     * keyed by id.
     */
    private ProcessesAdapter.ProcessActionListener adapterListener = new ProcessesAdapter.ProcessActionListener()
    {
        @Override
        public void onOpen(ConversionTask task)
        {
            if (task != null)
                playMusic(task.name);
        }

        @Override
        public void onShare(ConversionTask task)
        {
            if (task != null)
                shareFile(task.name);
        }

        @Override
        public void onCancel(ConversionTask task)
        {
            // Only the task id goes to the service; the row changes later, when onProcessCancelled
            // arrives.
            if (task != null)
                startService(ConvertService.createCancelProcessIntent(ProcessingActivity.this, task.id));
        }
    };

    /**
     * Handles a tap on a row. The task's output file must exist. An options sheet then opens,
     * carrying a message from a main-looper Handler. The chosen option comes back as message.what,
     * and each case runs one file action on the tapped task's path.
     */
    private class ProcessClickHandler implements ProcessesAdapter.ProcessClickListener
    {
        @Override
        public void onProcessClick(ConversionTask process)
        {
            if (process == null)
                return;
            final String path = process.name;
            // Rows without an output path are ignored silently; a path whose file is gone gives a
            // toast instead.
            if (TextUtils.isEmpty(path))
                return;
            final File file = new File(path);
            if (!file.exists())
            {
                MediaUtils.showToastResource(getApplicationContext(), R.string.file_not_exist, true);
                return;
            }
            // Stored before the sheet opens so that later results (delete, settings) can still
            // find the task.
            pendingProcess = process;


            // Bound to the main looper, so the chosen action runs on the UI thread whichever
            // thread sends the message.
            Handler handler = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message message)
                {
                    // A value with no case does nothing.
                    switch (message.what)
                    {

                        case 14:
                            // Request code 103 routes the result to onActivityResult, which marks
                            // the row deleted or removes the stored record.
                            DeleteFileActivity.startForResult(ProcessingActivity.this, true, process.name, 103);
                            break;
                        case 3:
                            Intent cutterIntent = AudioCutterActivity.createStartIntent(ProcessingActivity.this, process.name);
                            startActivity(cutterIntent);
                            break;
                        case 4:
                            // The converter receives the file as a file Uri in the intent data,
                            // while the cutter is given the plain path.
                            Intent converterIntent = new Intent(ProcessingActivity.this, AudioConverterActivity.class).setData(Uri.fromFile(new File(process.name)));
                            startActivity(converterIntent);
                            break;
                        case 1:
                            playMusic(process.name);
                            break;
                        case 2:
                            shareFile(process.name);
                            break;
                        case 15:
                            MediaInfoDialog.show(ProcessingActivity.this, process.name, getString(R.string.more_info));
                            break;
                        case 13:
                            showRenameDialog(process.name);
                            break;
                        case 7:
                            // Both email cases send the same view intent retyped as
                            // message/rfc822; they differ only in the preferred package.
                            sendByEmail(process.name, "com.google.android.gm");
                            break;
                        case 8:
                            sendByEmail(process.name, "com.android.email");
                            break;
                        case 9:
                            // Sharing to a named app goes straight to that package with no
                            // chooser; see shareWithApp.
                            shareWithApp(process.name, "com.google.android.apps.docs");
                            break;
                        case 10:
                            shareWithApp(process.name, "com.dropbox.android");
                            break;
                        case 11:
                            shareWithApp(process.name, "com.soundcloud.android");
                            break;
                        case 12:
                            shareWithApp(process.name, "com.whatsapp");
                            break;
                        case 5:
                            // Setting a ringtone or notification sound needs write-settings
                            // permission. Without it, a dialog leads to system settings under code
                            // 104 or 105, and onActivityResult retries with pendingProcess.
                            if (PermissionsRequestActivity.canWriteSettings(ProcessingActivity.this))
                                setDefaultRingtone(process.name);
                            else
                                showSettingsDialog(getString(R.string.msg_you_need_write_ringtone_settings), 104);
                            break;
                        case 6:
                            if (PermissionsRequestActivity.canWriteSettings(ProcessingActivity.this))
                                setDefaultNotification(process.name);
                            else
                                showSettingsDialog(getString(R.string.msg_you_need_write_notification_settings), 105);
                            break;
                    }
                }
            };
            // obtainMessage makes this handler the message's target, so whatever what value the
            // sheet sends lands in handleMessage above.
            Message msg = handler.obtainMessage();
            ProcessingAudioOptionsSheet.show(ProcessingActivity.this, msg, process.name);
        }
    }

    /**
     * Reports the MediaStoreUtils result as a success or failure toast. The permission check is
     * done by the callers, not here.
     */
    private void setDefaultRingtone(String path)
    {
        boolean success = MediaStoreUtils.setAsDefaultRingtone(ProcessingActivity.this, path);
        if (success)
            MediaUtils.showToastResource(getApplicationContext(), R.string.default_ringtone_success_message, true);
        else
            MediaUtils.showToastResource(getApplicationContext(), R.string.failed_set_default_ringtone, true);
    }

    /**
     * Shown by the toolbar Up button while the service runs. Yes sends a cancel-all intent only if
     * the service is still running when tapped; neither button leaves the screen.
     */
    private void showCancelAllDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.converter_cancel_all_msg)
                .setOnCancelListener(null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (ConvertService.isRunning())
                            startService(ConvertService.createCancelAllIntent(ProcessingActivity.this));
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                }).create();

        // Button colours are set in onShow because the dialog's buttons can only be fetched once
        // it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Button btnPositive = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                if (btnPositive != null)
                    btnPositive.setTextColor(ContextCompat.getColor(ProcessingActivity.this, R.color.colorPrimary));
                Button btnNegative = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btnNegative != null)
                    btnNegative.setTextColor(ContextCompat.getColor(ProcessingActivity.this, android.R.color.black));
            }
        });
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Collects ConversionTasks for the launch intent. The output path is stored in name, which the
     * rest of this screen reads as the task's file path. build returns the tasks as an array in
     * the order they were added.
     */
    public static class ProcessListBuilder
    {
        private List<ConversionTask> processes = new ArrayList<>();

        public static ProcessListBuilder create()
        {
            return new ProcessListBuilder();
        }

        public ConversionTask[] build()
        {
            return processes.toArray(new ConversionTask[0]);
        }

        public ProcessListBuilder add(FfmpegCommand command, String outputPath, int sourceDuration, int mediaType)
        {
            ConversionTask task = new ConversionTask();
            task.command = command;
            task.name = outputPath;
            task.duration = sourceDuration;
            task.mediaType = mediaType;
            processes.add(task);
            return this;
        }
    }

    /**
     * A null builder fails fast with IllegalArgumentException, like a null context or task array
     * in createIntentWithProcesses.
     */
    public static Intent createIntentFromBuilder(Context context, Class<?> parentActivityClass, ProcessListBuilder processBuilder)
    {
        if (processBuilder == null)
            throw new IllegalArgumentException("ProcessingActivity:processBuilder=null");
        return createIntentWithProcesses(context, parentActivityClass, processBuilder.build());
    }


    /**
     * Restarts the app's launcher activity in a fresh task, clearing the current one. If the
     * package has no launch intent, or nothing resolves it, nothing happens.
     */
    private void launchMainApp()
    {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null && launch.resolveActivity(getPackageManager()) != null)
        {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
    }

    /**
     * Packs the tasks and the parent class into the extras read by handleIntent and navigateUp. An
     * empty task array and a null parent class are both accepted.
     */
    public static Intent createIntentWithProcesses(Context context, Class parentActivityClass, ConversionTask... processes)
    {
        if (context == null)
            throw new IllegalArgumentException("ProcessingActivity:context=null");
        if (processes == null)
            throw new IllegalArgumentException("ProcessingActivity:processes=null");
        return new Intent(context, ProcessingActivity.class)
                .putExtra("ARG_PROCESS_LIST", processes)
                .putExtra("ARG_PARENT_CLASS", parentActivityClass);
    }

    /**
     * The listener is registered before the service starts so that the service's callbacks reach
     * this screen. The whole extras bundle of the current intent, including ARG_PROCESS_LIST, is
     * handed to the service.
     */
    private void startConversion()
    {
        ConvertService.addListener(convertListener);
        ContextCompat.startForegroundService(this, ConvertService.createConvertIntent(this, getIntent().getExtras()));
    }

    /**
     * Splits the path into base name, extension and parent folder and passes them to
     * RenameDialogListener, which wires up the Rename button after the dialog is shown. The
     * positive button gets a null listener here; its own click handler replaces the default
     * dismiss, so the dialog stays open when the new name is already taken.
     */
    private void showRenameDialog(final String path)
    {
        final String extension = FileUtils.getExtension(path);
        final String name = FileUtils.getBaseName(path);
        final File file = new File(path);
        final File parentDir = file.getParentFile();

        View renameView = LayoutInflater.from(ProcessingActivity.this).inflate(R.layout.rename_file_view, null);
        final FixedKeyboardEditText nameEdit = renameView.findViewById(R.id.name);
        nameEdit.setText(name);
        nameEdit.requestFocusAndShowKeyboard();

        AlertDialog dialog = new AlertDialog.Builder(ProcessingActivity.this)
                .setTitle(R.string.rename)
                .setView(renameView)
                .setPositiveButton(R.string.rename, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                }).setCancelable(true)
                .create();
        dialog.setOnShowListener(new RenameDialogListener(this, nameEdit, name, parentDir, extension, file));
        if (!isFinishing())
            dialog.show();
    }

    private void playMusic(String path)
    {
        MusicPlayer.showPlayer(this, path);
    }

    /**
     * Returns quietly when no view intent can be built. If no app handles it, a toast appears
     * instead of an exception.
     */
    private void sendByEmail(String path, String preferredPackage)
    {
        Intent shareIntent = MediaUtils.createViewIntent(ProcessingActivity.this, path);
        if (shareIntent == null)
            return;
        shareIntent.setType("message/rfc822");
        MediaUtils.setPreferredPackage(ProcessingActivity.this, shareIntent, preferredPackage);
        try
        {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e)
        {
            MediaUtils.showToastResource(getApplicationContext(), R.string.intent_no_apps_email_file, true);
        }
    }

    /**
     * Runs after the layout is first set and on every new intent, and chooses one of three routes.
     * A report opened from a notification shows the tasks it carries as done. An intent with a
     * task list, not relaunched from recents, starts the conversion. Anything else re-attaches to
     * a running service or leaves.
     */
    private void handleIntent(Intent newIntent)
    {
        // Without the layout there are no views to show the tasks in, so the screen is left.
        if (findViewById(R.id.progress_bar) == null)
        {
            navigateUp();
            return;
        }
        // The progress bar covers the list until a service callback or a read of the running queue
        // fills it.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.list).setVisibility(View.INVISIBLE);
        TextView txt = findViewById(R.id.txt_run_bg);
        txt.setText(R.string.run_in_bg);
        if (newIntent == null)
            newIntent = new Intent();

        boolean fromNotification = newIntent.getBooleanExtra("fromNotification", false);


        // Clearing the storage-check redirect flag here also makes the redirect branch below skip.
        if (fromNotification)
            StorageCheckActivity.redirectEnabled = false;

        boolean fromNotificationToReport = fromNotification && newIntent.getBooleanExtra("report", false);
        if (fromNotificationToReport)
        {
            // The list is removed after reading, so the stored intent no longer carries it.
            Parcelable[] parcelables = newIntent.getParcelableArrayExtra("reportList");
            newIntent.removeExtra("reportList");
            if (parcelables == null || parcelables.length == 0)
            {
                navigateUp();
                return;
            }
            List<ConversionTask> tasks = new ArrayList<>();
            // Elements that are not ConversionTasks are skipped; if none remain, the screen is
            // left.
            for (Parcelable p : parcelables)
            {
                try
                {
                    tasks.add((ConversionTask) p);
                } catch (ClassCastException e)
                {
                    continue;
                }
            }
            if (tasks.isEmpty())
            {
                navigateUp();
                return;
            }
            txt.setText(R.string.done);
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            processesAdapter.setProcesses(tasks);
            return;
        }


        boolean hasProcesses = newIntent.hasExtra("ARG_PROCESS_LIST");
        // A relaunch from recents redelivers the original extras, so skipping it here keeps the
        // same tasks from being sent to the service again.
        if (hasProcesses && !isLaunchedFromHistory())
        {
            // While redirectEnabled is set, the task list is dropped and the app restarts from its
            // launcher activity.
            if (StorageCheckActivity.redirectEnabled)
            {
                launchMainApp();
                finish();
                return;
            }
            // If a queue is already running, its list is shown at once; the new tasks are still
            // handed to the service below.
            if (ConvertService.isRunning())
            {
                findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                findViewById(R.id.list).setVisibility(View.VISIBLE);
                List<ConversionTask> processes = ConvertService.getProcessList();
                processesAdapter.setProcesses(processes);
            }

            // Without storage permission, a request screen opens under code 102; onActivityResult
            // starts the conversion on OK, or leaves.
            if (PermissionsRequestActivity.hasStoragePermissions(ProcessingActivity.this))
                startConversion();
            else
                PermissionsRequestActivity.requestStoragePermissions(ProcessingActivity.this,
                        new String[]{getString(R.string.permission_storage_need_convert), getString(R.string.permission_storage_need_covert_settings)},
                        102);
        } else
        {
            // With no task list, only a running service has anything to show. The listener is
            // attached here, because startConversion is not called on this path.
            if (ConvertService.isRunning())
            {
                findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                findViewById(R.id.list).setVisibility(View.VISIBLE);
                List<ConversionTask> processes = ConvertService.getProcessList();
                processesAdapter.setProcesses(processes);
                ConvertService.addListener(convertListener);
            } else
            {
                if (!isTaskRoot())
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_command), Toast.LENGTH_LONG).show();
                navigateUp();
            }
        }
    }

    /**
     * Same as setDefaultRingtone, but for the default notification sound.
     */
    private void setDefaultNotification(String path)
    {
        boolean success = MediaStoreUtils.setAsDefaultNotification(ProcessingActivity.this, path);
        if (success)
            MediaUtils.showToastResource(getApplicationContext(), R.string.default_notification_success_message, true);
        else
            MediaUtils.showToastResource(getApplicationContext(), R.string.failed_set_default_notification, true);
    }

    private boolean isLaunchedFromHistory()
    {
        // Reads the current intent, which onNewIntent replaces through setIntent, so the check
        // applies to the latest launch.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }


    /**
     * Paired with keepScreenAwake from onStart and onStop, so the screen stays on only while the
     * activity is visible.
     */
    private void allowScreenSleep()
    {
        if (keepScreenOn)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = false;
        }
    }

    private void keepScreenAwake()
    {
        if (!keepScreenOn)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = true;
        }
    }

    /**
     * Unlike shareFile, this opens the preferred package directly with no chooser, and shows a
     * toast if nothing handles the intent.
     */
    private void shareWithApp(String path, String preferredPackage)
    {
        Intent intent = MediaUtils.createViewIntent(this, path);
        if (intent == null)
            return;
        MediaUtils.setPreferredPackage(ProcessingActivity.this, intent, preferredPackage);
        try
        {
            startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            MediaUtils.showToastResource(getApplicationContext(), R.string.intent_no_apps_share_file, true);
        }
    }

    /**
     * resolveActivity is checked before the chooser is built, so a file no app can open gives a
     * toast instead of an empty chooser.
     */
    private void shareFile(String path)
    {
        Intent intent = MediaUtils.createViewIntent(this, path);
        if (intent != null && intent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        else
            MediaUtils.showToast(getApplicationContext(), getString(R.string.unable_share_file), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 102 storage permission, 103 delete screen, 104 ringtone settings, 105
        // notification settings.
        if (requestCode == 102)
        {
            if (resultCode == Activity.RESULT_OK)
                startConversion();
            else
            {
                MediaUtils.showToast(getApplicationContext(), getString(R.string.permission_storage_not_granted), true);
                navigateUp();
            }
        } else if (requestCode == 103)
        {
            // A confirmed delete with a pending task marks its row DELETED and returns before the
            // file-existence check below.
            if (resultCode == Activity.RESULT_OK)
            {
                if (pendingProcess != null)
                {
                    pendingProcess.status = ConversionTask.Status.DELETED;
                    if (processesAdapter != null)
                        processesAdapter.updateProcess(pendingProcess);
                    return;
                }
            }
            //check if file deleted
            if (pendingProcess != null && !new File(pendingProcess.name).exists())
            {
                //update process storage
                database.deleteByPath(pendingProcess.name);
            }
        } else if (requestCode == 104)
        {
            // resultCode is not read here; the permission itself is checked again after returning
            // from system settings.
            if (PermissionsRequestActivity.canWriteSettings(this))
            {
                if (pendingProcess != null)
                    setDefaultRingtone(pendingProcess.name);
            } else
                MediaUtils.showToastResource(getApplicationContext(), R.string.failed_set_default_ringtone, true);
        } else if (requestCode == 105)
        {
            if (PermissionsRequestActivity.canWriteSettings(this))
            {
                if (pendingProcess != null)
                    setDefaultNotification(pendingProcess.name);
            } else
                MediaUtils.showToastResource(getApplicationContext(), R.string.failed_set_default_notification, true);
        }
    }


    @Override
    public void onBackPressed()
    {
        // Goes through navigateUp, so a root instance relaunches its parent instead of simply
        // finishing.
        navigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.processing_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters so that the service stops calling into this destroyed activity.
        ConvertService.removeListener(convertListener);
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        // setIntent comes first, so checks that use getIntent (the history flag, the parent-class
        // extra) see the new intent.
        setIntent(newIntent);
        handleIntent(newIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Up while the service runs only asks whether to cancel all tasks; the screen stays open
        // even after Yes.
        if (item.getItemId() == android.R.id.home)
        {
            if (ConvertService.isRunning())
                showCancelAllDialog();
            else
                navigateUp();
            return true;
        }
        // The output folder opens on top of this screen without finishing it.
        if (item.getItemId() == R.id.action_out_folder)
        {

            startActivity(new Intent(ProcessingActivity.this, OutFolderActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Keeps the display on while conversions are watched; cleared again in onStop.
        keepScreenAwake();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        allowScreenSleep();
    }


    /**
     * Takes the parent class from the service's stored extra first, then from this intent's
     * ARG_PARENT_CLASS. Only when this activity is the task root does it start the parent, or the
     * launcher, in a new cleared task; otherwise finishing reveals the screen beneath. The
     * activity finishes in every case.
     */
    public void navigateUp()
    {
        Class parentActivityClass = (Class) ConvertService.getExtra("ARG_PARENT_CLASS");
        if (isTaskRoot())
        {
            if (parentActivityClass == null)
                try
                {
                    // A value that is not a Class is dropped by the caught cast, leaving the
                    // launcher fallback.
                    parentActivityClass = (Class) getIntent().getSerializableExtra("ARG_PARENT_CLASS");
                } catch (ClassCastException ignored)
                {
                }
            if (parentActivityClass != null)
                try
                {
                    Intent intent = new Intent(this, parentActivityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    // A parent class with no matching activity falls back to the launcher.
                    launchMainApp();
                }
            else
                launchMainApp();
        }
        finish();
    }

    /**
     * Builds the screen once storage is ready: layout, database, and an adapter with the row-click
     * and action listeners, then the run-in-background button. handleIntent comes last because it
     * needs those views and the adapter.
     */
    @Override
    protected void onStorageReady(Bundle savedInstanceState)
    {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_processing);
        database = new MediaRecords(this);
        this.setToolbarTitle(null);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView list = findViewById(R.id.list);
        processesAdapter = new ProcessesAdapter(this, null, new ProcessClickHandler());
        processesAdapter.setActionListener(adapterListener);
        list.setAdapter(processesAdapter);
        findViewById(R.id.run_bg).setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                // While a queue runs, the home screen is brought forward and this activity stays
                // alive. If nothing is running, or home cannot be started, the screen is left
                // instead.
                if (ConvertService.isRunning())
                {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        startActivity(startMain);
                    } catch (Exception e)
                    {
                        navigateUp();
                    }
                } else
                    navigateUp();
            }
        });
        handleIntent(getIntent());
    }

    /**
     * Settings opens the write-settings screen under the given request code, so the outcome
     * reaches onActivityResult; Cancel does nothing.
     */
    public void showSettingsDialog(String message, final int requestCode)
    {
        if (!isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProcessingActivity.this);
            builder.setMessage(message)
                    .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            MediaUtils.openWriteSettings(ProcessingActivity.this, requestCode);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setCancelable(true).create().show();
        }
    }
}
