/*
 * Runs a queue of FFmpeg conversion tasks inside an Android service, one task at a time, and
 * reports progress to registered listeners and notifications. Intents from the static
 * create*Intent helpers reach onStartCommand and handleIntent, which add tasks to the static
 * pending list or cancel one or all of them. A worker thread with its own looper takes the next
 * pending task, settles its output path and launches its command through the shell manager. The
 * shell listener parses progress lines and reports the exit. Results travel as task copies in
 * messages to a main-looper handler, which notifies listeners and asks the worker for the next
 * task until an all-finished message shuts the service down. The static lists, the current task
 * and the listeners are shared by the main thread, the worker thread and the shell callbacks, and
 * the instance lock guards many of the changes to them.
 */
package com.calvoto.bestmp3audioeditor;

import app.media.FileUtils;
import config.AppConfig;

import app.media.MediaUtils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calvoto.bestmp3audioeditor.activity.PermissionsRequestActivity;
import com.calvoto.bestmp3audioeditor.activity.ProcessingActivity;
import com.calvoto.bestmp3audioeditor.database.MediaRecords;
import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media2.FfmpegCommand;
import app.media2.ConversionTask;

import log.Logger;

import private_.FfmpegManager;
import private_.ShellListener;

/**
 * A started service only: onBind returns null, so clients reach it through intents and the static
 * methods.
 */
public class ConvertService extends Service {

    /* action names */
    private final static String ACTION_CONVERT = "ConvertService.ACTION_CONVERT";
    /**
     * Actions read by handleIntent; any other action only stops the service, and only when no
     * batch is running.
     */
    private final static String ACTION_CANCEL_PROCESS = "ConvertService.ACTION_CANCEL_PROCESS";
    private final static String ACTION_CANCEL_ALL = "ConvertService.ACTION_CANCEL_ALL";

    /* Argument naming */
    private final static String ARG_PROCESS_ID = "ARG_PROCESS_ID";
    /**
     * Extra holding the ConversionTask array for ACTION_CONVERT; the whole extras bundle of the
     * intent that starts a batch is merged into extras.
     */
    private final static String ARG_PROCESS_LIST = "ARG_PROCESS_LIST";
    /**
     * Class read from the first convert intent and also stored in extras; both notification
     * builders fall back to extras when the field is null.
     */
    private final static String ARG_PARENT_CLASS = "ARG_PARENT_CLASS";

    /* Message types */
    private static final int MSG_PROCESS_PROGRESS = 2;
    private static final int MSG_PROCESS_FINISHED = 4;
    private static final int MSG_PROCESS_CANCEL = 3;
    /**
     * These codes go to eventHandler on the main looper; MSG_PROCESS_NEXT reuses the value 1
     * without clashing because it is only sent to workerHandler, a different handler.
     */
    private static final int MSG_PROCESS_STARTED = 1;
    private static final int MSG_ALL_PROCESSING_FINISHED = 5;

    /* Worker thread message: start the next pending process */
    private static final int MSG_PROCESS_NEXT = 1;

    /**
     * Lower-cased once so onCommand can match it against each lower-cased FFmpeg output line; a
     * match makes the task finish as NO_LEFT_SPACE_ERROR instead of FAIL.
     */
    private static final String noSpaceMessage = "No space left on device".toLowerCase( );
    /**
     * Static, so listeners registered before the service starts receive its events;
     * shutdownService and onDestroy clear it, so listeners have to register again for each batch.
     */
    private static final List<ConversionListener> listeners = new ArrayList<>( );
    /**
     * Ids handed out in the current batch, used only to keep new UUIDs unique; cleared together
     * with the task lists.
     */
    private static final List<String> processIds = new ArrayList<>( );

    /**
     * Every accepted task of the batch in arrival order; getProcessList returns this list itself,
     * and the notification title counts done tasks against its size.
     */
    private static final List<ConversionTask> allProcesses = new ArrayList<>( );
    /**
     * Tasks waiting to run; the worker removes from index 0, so tasks run in the order they were
     * added.
     */
    private static final List<ConversionTask> pendingProcesses = new ArrayList<>( );
    /**
     * Cancelled and failed tasks of the batch, and at the end the ones still pending; its last
     * entry is passed to onCurrentChanged as the previous task.
     */
    private static final List<ConversionTask> finishedProcesses = new ArrayList<>( );

    /**
     * True from startProcessing until shutdownService; while false, intents without work stop the
     * service and a convert intent starts a new batch, clearing the old lists.
     */
    private static boolean serviceRunning = false;

    /**
     * Monitor for the task lists and the current task; startProcessing also waits on it until the
     * worker thread signals that it is ready.
     */
    private final Object lock = new Object( );
    /**
     * Handler on the worker thread's looper; it stays null when the FFmpeg manager cannot be
     * created, and startProcessing then reports a prepare error.
     */
    private Handler workerHandler;
    private Thread workerThread;

    /**
     * The task being run, static so getCurrentFile can read it; its status is RUNNING only while
     * FFmpeg works for it, and every callback checks that before acting.
     */
    private static ConversionTask currentProcess;
    private final Handler mainHandler = new Handler( Looper.getMainLooper( ) );
    private Class<?> parentClass;
    /**
     * Merged extras of the convert intents that started batches, exposed through getExtra; nothing
     * in this class clears it.
     */
    private static Bundle extras;
    private MediaRecords database;
    /**
     * Set before the worker thread starts and cleared by that thread once it is ready or has
     * failed; startProcessing waits on lock while it is true.
     */
    private boolean starting = false;
    private boolean noSpaceError;

    /**
     * Set by ACTION_CANCEL_ALL and reset by startProcessing; while set, the shell callbacks and
     * the success and failure paths ignore events, so no task finishes after a cancel-all.
     */
    private boolean cancelledAll;

    private FfmpegManager ffmpegShell;

    /**
     * Worker thread body: creates the FFmpeg manager once, builds workerHandler on this thread's
     * looper, wakes the thread waiting in startProcessing and then loops until shutdownService
     * quits the looper.
     */
    Runnable workerRunnable = new Runnable( ) {
        @Override
        public void run( ) {
            // The looper has to exist before ProcessStartHandler can be built on it.
            Looper.prepare( );
            // ffmpegShell survives between batches, so only the first batch of a service instance
            // creates it.
            if( ffmpegShell == null )
                try {
                    ffmpegShell = FfmpegManager.getInstance( appContext );
                } catch( Throwable ignored ) {
                    // On failure the waiting thread is still woken, with workerHandler left null
                    // so startProcessing reports a prepare error; this thread ends without
                    // looping.
                    starting = false;
                    try {
                        synchronized ( lock ) {
                            lock.notifyAll( );
                        }
                    } catch( IllegalMonitorStateException ignored1 ) {
                    }
                    ffmpegShell = null;
                    return;
                }

            workerHandler = new ProcessStartHandler( Looper.myLooper( ) );
            try {
                // Raised priority for the thread that launches commands; a failure to set it is
                // ignored.
                android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_FOREGROUND );
            } catch( Throwable ignored ) {
            }
            // Cleared only after workerHandler is assigned, so the woken thread finds the handler
            // set.
            starting = false;
            try {
                synchronized ( lock ) {
                    lock.notifyAll( );
                }
            } catch( IllegalMonitorStateException ignored ) {
            }
            // Handles MSG_PROCESS_NEXT and the posted launch runnables until the looper is quit.
            Looper.loop( );
        }
    };

    /**
     * Last percentage shown, -1 before the first of a task; a cancel request is refused once it
     * reaches 100.
     */
    private int lastProgress = -1;
    private boolean foregroundStarted = false;
    /**
     * Posted 4000 ms after onCreate on Android O and later; if the service is not yet in the
     * foreground by then, it shows the preparing notification.
     */
    private final Runnable timeoutRunnable = new Runnable( ) {
        @Override
        public void run( ) {
            if( !foregroundStarted )
                showPreparingNotification( );
        }
    };

    /**
     * Process of the running command, set in onStart; cancelling destroys it, and shutdownService
     * destroys it if it is still alive.
     */
    private Process ffmpegProcess;
    private PowerManager.WakeLock wakeLock;
    private RemoteViews progressViews;
    private NotificationCompat.Builder progressBuilder;
    private NotificationManager notificationManager;
    /**
     * Time of the last progress message; -1 lets the next progress line through at once.
     */
    private long lastProgressTime = -1;
    private Context appContext;

    /**
     * Callbacks from the FFmpeg manager for the running command; each one first drops events when
     * no task is RUNNING or a cancel-all is in effect, so late output from a destroyed process
     * changes nothing.
     */
    private final ShellListener shellListener = new ShellListener( ) {
        @Override
        public void onExit( int exitValue ) {

            if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING )
                return;

            if( cancelledAll )
                return;

            // A zero exit code alone is not enough: InfoGrabber must also find an audio or video
            // stream in the output, otherwise the task fails.
            if( exitValue == 0 && hasMediaStream( currentProcess.name ) )
                onProcessSucceeded( );
            else
                failCurrentProcess( );
        }

        @Override
        public void onStart( Process p ) {
            // Reset so the first progress line of the new task is reported without waiting a
            // second.
            lastProgressTime = -1;

            // A task cancelled while FFmpeg was starting has no process to kill yet, so the
            // process is stopped here; otherwise it would write the cancelled output.
            if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING ) {
                p.destroy( );
                return;
            }

            if( cancelledAll )
                return;

            ffmpegProcess = p;
            // A copy is sent because the worker and shell threads keep changing currentProcess
            // while the main thread handles the message.
            ConversionTask processCopy = ConversionTask.copyOf( currentProcess );
            Message m = Message.obtain( );
            m.what = MSG_PROCESS_STARTED;
            m.obj = processCopy;
            eventHandler.sendMessage( m );
        }

        @Override
        public void onCommand( String line ) {
            Logger.log( "FFmpegShell", line );

            if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING )
                return;

            if( cancelledAll )
                return;

            if( TextUtils.isEmpty( line ) || TextUtils.isEmpty( line.trim( ) ) )
                return;

            // The flag stays set for the rest of this task; failCurrentProcess reads it, and the
            // worker clears it before the next task.
            if( line.toLowerCase( ).contains( noSpaceMessage ) )
                noSpaceError = true;

            parseProgressLine( line );
        }
    };

    /**
     * Reads the output file's media info; a null info result counts as having no stream.
     */
    private boolean hasMediaStream( String path ) {
        InfoGrabber.MediaInfo mediaInfo = InfoGrabber.from( new File( path ) );
        return mediaInfo != null && ( mediaInfo.hasAudioStream( ) || mediaInfo.hasVideoStream( ) );
    }

    /**
     * Cancels the running task: marks it CANCEL, drops queued messages for it, kills FFmpeg,
     * records a copy as finished, deletes the output and notifies listeners. After leaving the
     * lock it asks the worker for the next task, or ends the batch when nothing is pending or
     * there is no worker.
     */
    private void cancelCurrentProcess( ) {
        ConversionTask cancelledProcess;

        synchronized ( lock ) {
            if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING )
                return;

            // Setting CANCEL first makes the shell callbacks and the posted launch runnable ignore
            // this task from here on.
            currentProcess.status = ConversionTask.Status.CANCEL;
            if( workerHandler != null )
                workerHandler.removeMessages( MSG_PROCESS_NEXT );
            eventHandler.removeMessages( MSG_PROCESS_PROGRESS );
            eventHandler.removeMessages( MSG_PROCESS_STARTED );
            eventHandler.removeMessages( MSG_PROCESS_FINISHED );

            // destroy is repeated until exitValue stops throwing, so the process has exited before
            // its output file is deleted below.
            while( isProcessAlive( ffmpegProcess ) )
                ffmpegProcess.destroy( );

            ffmpegProcess = null;

            cancelledProcess = ConversionTask.copyOf( currentProcess );
            cancelledProcess.status = ConversionTask.Status.CANCEL;
            finishedProcesses.add( cancelledProcess );
            currentProcess = null;

            // A running task's partial output is removed whatever its size, unlike a cancelled
            // pending task, whose file is removed only when it is empty.
            FileUtils.deleteFile( cancelledProcess.name );
            dispatchProcessCancelled( cancelledProcess );
        }

        if( workerHandler != null && !pendingProcesses.isEmpty( ) )
            workerHandler.sendEmptyMessage( MSG_PROCESS_NEXT );
        else
            eventHandler.sendEmptyMessage( MSG_ALL_PROCESSING_FINISHED );
    }

    /**
     * Applies one start command under the lock. A null intent or an unknown action stops the
     * service only when no batch is running; otherwise it is ignored.
     */
    private void handleIntent( Intent intent ) {
        synchronized ( lock ) {

            if( intent == null ) {
                if( serviceRunning == false ) {

                    mainHandler.removeCallbacks( timeoutRunnable );

                    stopForeground( true );
                    releaseWakeLock( );
                    stopSelf( );
                }

                return;
            }

            if( extras == null ) {
                extras = new Bundle( );
            }
            String action = intent.getAction( );

            if( ACTION_CONVERT.equals( action ) ) {
                Parcelable parcelables[] = intent.getParcelableArrayExtra( ARG_PROCESS_LIST );
                if( parcelables == null || parcelables.length == 0 ) {
                    // With no tasks and no batch running, the all-finished message carries an
                    // IllegalArgumentException, which shutdownService passes to each listener's
                    // onError before stopping; during a batch the empty intent is ignored.
                    if( serviceRunning == false ) {

                        Message m = Message.obtain( );
                        m.what = MSG_ALL_PROCESSING_FINISHED;
                        m.obj = new IllegalArgumentException( "Invalid command list" );
                        eventHandler.sendMessage( m );
                    }
                    return;
                }

                boolean processesAdded = false;

                if( extras == null )
                    extras = new Bundle( );

                int lastProcessesSize;
                // A new batch merges the intent's extras into extras and clears every list from an
                // earlier batch; during a batch, new tasks are appended and lastProcessesSize
                // marks where they begin.
                if( serviceRunning == false ) {
                    extras.putAll( intent.getExtras( ) );
                    lastProcessesSize = 0;
                    allProcesses.clear( );
                    pendingProcesses.clear( );
                    finishedProcesses.clear( );
                    processIds.clear( );
                } else
                    lastProcessesSize = allProcesses.size( );

                for( Parcelable parcelable : parcelables ) {
                    // The limit counts every task of the batch, finished ones included: an idle
                    // service given 12 tasks queues 10, shows the toast and drops the last 2.
                    int maxProcessing = getMaxProcesses( this );
                    if( maxProcessing > 0 && allProcesses.size( ) == maxProcessing ) {
                        showToast( getString( R.string.converter_max_processing_msg, maxProcessing ) );
                        break;
                    }

                    try {
                        // Entries that are not ConversionTask are skipped through the
                        // ClassCastException, and tasks without a positive duration are skipped
                        // because progress divides by it.
                        ConversionTask p = ( ConversionTask ) parcelable;
                        if( p == null )
                            continue;

                        if( p.duration <= 0 )
                            continue;

                        // Whatever id arrived is replaced by a fresh UUID, drawn again until it is
                        // unique in this batch.
                        do {
                            p.id = UUID.randomUUID( ).toString( );
                            Logger.log( "ConvertService:", "New Process Id: " + p.id );
                        } while( processIds.contains( p.id ) );

                        processIds.add( p.id );

                        // elapsed is reset so progress starts from zero even for a task sent
                        // again.
                        p.status = ConversionTask.Status.PENDING;
                        p.elapsed = 0;
                        processesAdded = true;

                        allProcesses.add( p );
                        pendingProcesses.add( p );

                    } catch( ClassCastException ignored ) {
                    }
                }

                // Reached when every task of an idle service's intent was skipped; during a batch
                // allProcesses already holds tasks, so this does not fire.
                if( allProcesses.isEmpty( ) ) {
                    Message m = Message.obtain( );
                    m.what = MSG_ALL_PROCESSING_FINISHED;
                    m.obj = new IllegalArgumentException( "Invalid command list" );
                    eventHandler.sendMessage( m );
                    return;
                }

                // Only the first convert intent sets the parent class; later intents keep it for
                // the life of this service instance.
                if( parentClass == null ) {
                    parentClass = ( Class<?> ) intent.getSerializableExtra( ARG_PARENT_CLASS );
                    extras.putSerializable( ARG_PARENT_CLASS, parentClass );
                }

                // currentProcess is cleared so the worker starts fresh from the pending list.
                if( !serviceRunning ) {
                    currentProcess = null;
                    startProcessing( );
                } else {
                    if( processesAdded ) {
                        // The sublist is a view over the new tail of allProcesses, not a copy; the
                        // forced notification update then counts the added tasks in its title.
                        for( ConversionListener listener : listeners ) {
                            if( listener != null )
                                listener.onProcessesAdded( allProcesses.subList( lastProcessesSize, allProcesses.size( ) ) );
                        }

                        updateProgressNotification( lastProgress, true );
                    }
                }
            } else if( ACTION_CANCEL_PROCESS.equals( action ) ) {

                // A cancel with no batch running just stops the service.
                if( serviceRunning == false ) {
                    mainHandler.removeCallbacks( timeoutRunnable );
                    stopForeground( true );
                    releaseWakeLock( );
                    stopSelf( );
                    return;
                }

                if( cancelledAll )
                    return;

                String id = intent.getStringExtra( ARG_PROCESS_ID );
                if( TextUtils.isEmpty( id ) )
                    return;

                // A task that has reached 100% or already has its finished message queued is not
                // cancelled, so a completed file is not deleted.
                if( currentProcess != null && TextUtils.equals( currentProcess.id, id ) ) {
                    if( lastProgress == 100 || eventHandler.hasMessages( MSG_PROCESS_FINISHED ) )
                        return;

                    eventHandler.removeMessages( MSG_PROCESS_PROGRESS );
                    cancelCurrentProcess( );
                    return;
                }

                // A waiting task is moved as the same object, not a copy, from pending to
                // finished; its file is deleted only if it exists and is empty.
                for( Iterator<ConversionTask> iterator = pendingProcesses.iterator( ); iterator.hasNext( ); ) {
                    ConversionTask process = iterator.next( );
                    if( process == null )
                        continue;

                    if( !TextUtils.equals( process.id, id ) )
                        continue;

                    process.status = ConversionTask.Status.CANCEL;

                    iterator.remove( );
                    finishedProcesses.add( process );

                    File file = new File( process.name );
                    if( file.exists( ) && file.length( ) == 0 )
                        FileUtils.deleteFile( file.getAbsolutePath( ) );

                    // Forced so the title's done count moves: with 5 tasks and 3 pending it reads
                    // 2 of 5, and after this cancel 3 of 5.
                    updateProgressNotification( lastProgress, true );
                    dispatchProcessCancelled( process );
                    return;
                }

            } else if( ACTION_CANCEL_ALL.equals( action ) ) {

                // Set first, so shell callbacks on other threads stop acting on the running task
                // at once.
                cancelledAll = true;

                if( serviceRunning == false ) {
                    mainHandler.removeCallbacks( timeoutRunnable );
                    stopForeground( true );
                    releaseWakeLock( );
                    stopSelf( );
                    return;
                }
                // handleIntent runs from onStartCommand on the main thread, so
                // dispatchProcessCancelled below calls listeners directly and the cancel messages
                // removed here do not swallow them.
                if( workerHandler != null )
                    workerHandler.removeMessages( MSG_PROCESS_NEXT );

                eventHandler.removeMessages( MSG_PROCESS_PROGRESS );
                eventHandler.removeMessages( MSG_PROCESS_STARTED );
                eventHandler.removeMessages( MSG_PROCESS_CANCEL );
                eventHandler.removeMessages( MSG_PROCESS_FINISHED );
                eventHandler.removeMessages( MSG_ALL_PROCESSING_FINISHED );

                for( Iterator<ConversionTask> iterator = pendingProcesses.iterator( ); iterator.hasNext( ); ) {
                    ConversionTask process = iterator.next( );
                    if( process == null )
                        continue;

                    process.status = ConversionTask.Status.CANCEL;
                    iterator.remove( );

                    finishedProcesses.add( process );
                    dispatchProcessCancelled( process );
                }

                // The pending list is empty by now, so after cancelling the running task this ends
                // the batch with MSG_ALL_PROCESSING_FINISHED. With no task running (one has just
                // finished and its finish or next message was removed above) the batch ends here.
                if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING )
                    eventHandler.sendEmptyMessage( MSG_ALL_PROCESSING_FINISHED );
                else
                    cancelCurrentProcess( );

            } else {
                // Unknown actions stop an idle service the same way as a null intent.
                if( serviceRunning == false ) {

                    mainHandler.removeCallbacks( timeoutRunnable );

                    stopForeground( true );
                    releaseWakeLock( );
                    stopSelf( );
                }
            }
        }

    }

    /**
     * Marks the running task FAIL, or NO_LEFT_SPACE_ERROR after the no-space message, deletes its
     * output, records a copy as finished and queues MSG_PROCESS_FINISHED, whose handler reports it
     * and asks for the next task. It does nothing during a cancel-all or when no task is RUNNING,
     * so a second call for the same task has no effect.
     */
    private void failCurrentProcess( ) {
        ConversionTask failedProcessCopy;

        if( cancelledAll )
            return;

        synchronized ( lock ) {

            if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING )
                return;

            if( noSpaceError )
                currentProcess.status = ConversionTask.Status.NO_LEFT_SPACE_ERROR;
            else
                currentProcess.status = ConversionTask.Status.FAIL;

            FileUtils.deleteFile( currentProcess.name );

            failedProcessCopy = ConversionTask.copyOf( currentProcess );
            if( noSpaceError )
                failedProcessCopy.status = ConversionTask.Status.NO_LEFT_SPACE_ERROR;
            else
                failedProcessCopy.status = ConversionTask.Status.FAIL;

            finishedProcesses.add( failedProcessCopy );

            // Queued progress is dropped so no progress message for this task follows its finish.
            eventHandler.removeMessages( MSG_PROCESS_PROGRESS );
            Message m = eventHandler.obtainMessage( );
            m.what = MSG_PROCESS_FINISHED;
            m.obj = failedProcessCopy;
            eventHandler.sendMessage( m );
        }
    }

    private long getNow( ) {
        return System.currentTimeMillis( );
    }

    /**
     * Returns the first non-null pending task, removing it and any nulls before it, or null when
     * none remain.
     */
    private ConversionTask pollPendingProcess( ) {
        ConversionTask process;
        synchronized ( lock ) {
            while( true ) {
                if( pendingProcesses.isEmpty( ) )
                    return null;
                process = pendingProcesses.remove( 0 );
                if( process == null )
                    continue;
                break;
            }
        }

        return process;
    }

    /**
     * Settles a free output path before the task runs: the path stays unless a file exists there,
     * or a media store row claims it and cannot be deleted. Then numbered names are tried in the
     * same directory, e.g. with song.mp3 and song (1).mp3 on disk the result is song (2).mp3. When
     * the path changes, the last command argument, the matching list entries and listeners,
     * through a 0% progress message, get the new name.
     */
    private void resolveOutputName( ConversionTask p ) {

        String outputPath = p.name;
        String dir = FileUtils.getParentDir( outputPath );
        String fileName = FileUtils.getBaseName( outputPath );
        String extension = FileUtils.getExtension( outputPath );

        // i keeps counting across both loops, so a number already rejected is never tried again.
        int i = 1;
        boolean needRenames = false;
        Uri uri = MediaStore.Files.getContentUri( FileUtils.volumeName );
        // For .3gp output outside debug builds, the file goes into the directory from
        // MyApp.getDirByMode, and the new path is always written back into the command.
        if( ".3gp".equalsIgnoreCase( extension ) && !AppConfig.debugEnabled ) {
            File outputDir = MyApp.getDirByMode( 2, MyApp.getTypeName( p.mediaType ) );
            dir = outputDir.getAbsolutePath( );
            outputPath = new File( dir, fileName + extension ).getAbsolutePath( );
            needRenames = true;
        }
        File file = new File( outputPath );
        while( file.exists( ) ) {
            file = new File( dir, fileName + " (" + ( i++ ) + ")" + extension );
            needRenames = true;
        }
        String path;
        // a stale media store entry for the target path is removed, or another name is picked
        while( true ) {
            long id = -1;
            // Looks up a media store row whose DATA column equals this path; only the first row's
            // id is read.
            Cursor cursor = getContentResolver( ).query( uri, new String[]{BaseColumns._ID}, MediaStore.Files.FileColumns.DATA + "=?", new String[]{Uri.decode( FileUtils.encodePath( file.getPath( ) ) )}, null, null );
            if( cursor != null ) {
                if( cursor.moveToFirst( ) ) {
                    if( cursor.getCount( ) > 0 ) {
                        id = cursor.getLong( 0 );
                    }
                }
            }
            FileUtils.closeQuietly( cursor );
            // No row, or an id that is not positive, means the path is free in the media store as
            // well.
            if( id <= 0 )
                break;
            boolean removed = false;
            try {
                removed = getContentResolver( ).delete( uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{Uri.decode( FileUtils.encodePath( file.getPath( ) ) )} ) > 0;
            } catch( IllegalArgumentException | SecurityException e ) {
            }
            if( removed )
                break;
            // When the row cannot be deleted, the next numbered name that is absent on disk is
            // tried and the query repeats.
            do {
                file = new File( dir, fileName + " (" + ( i++ ) + ")" + extension );
            } while( file.exists( ) );
            needRenames = true;
        }
        path = file.getAbsolutePath( );
        if( needRenames ) {
            p.name = path;

            // the output path is the last argument of the command
            FfmpegCommand.Builder builder = FfmpegCommand.Builder.from( p.command );
            builder.removeArg( builder.size( ) - 1 ).addArg( path );
            p.command = builder.build( );

            // Entries with the same id get the new name and command, so lists handed to listeners
            // show the final path.
            for( ConversionTask listed : allProcesses ) {
                if( TextUtils.equals( listed.id, p.id ) ) {
                    listed.command = p.command;
                    listed.name = p.name;
                    break;
                }
            }
            for( ConversionTask listed : pendingProcesses ) {
                if( TextUtils.equals( listed.id, p.id ) ) {
                    listed.command = p.command;
                    listed.name = p.name;
                    break;
                }
            }

            // A copy is sent so the main thread sees the values as they are now.
            p = ConversionTask.copyOf( p );

            Message m = Message.obtain( );
            m.what = MSG_PROCESS_PROGRESS;
            m.obj = p;
            m.arg1 = 0;
            eventHandler.sendMessage( m );
        }
    }

    /**
     * True when the parent directory of the path exists or could be made; false for an empty path.
     * exists is checked again after mkdirs because mkdirs also returns false when the directory
     * appeared in the meantime.
     */
    private boolean ensureDirectory( String outputFilePath ) {
        if( TextUtils.isEmpty( outputFilePath ) )
            return false;

        String parentDir = FileUtils.getParentDir( outputFilePath );
        File dir = new File( parentDir );

        if( ( dir.exists( ) && dir.isDirectory( ) ) )
            return true;

        if( dir.mkdirs( ) || dir.exists( ) )
            return true;

        return false;
    }

    /**
     * Creates the progress or finish channel, or nothing when notifications are disabled in
     * AppConfig. The progress channel gets high importance; the finish channel gets default
     * importance and no sound; both have lights and vibration off.
     */
    @SuppressLint( "NewApi" )
    private static void createNotificationChannel( String channelId ) {
        if( AppConfig.notificationsEnabled == false )
            return;

        Context c = MyApp.getContext( );
        NotificationManager nm = ( NotificationManager ) c.getSystemService( Context.NOTIFICATION_SERVICE );

        // Any id other than the progress one gets the finish channel's name and settings.
        boolean progress = "com.calvoto.PROGRESS_CHANNEL_ID".equals( channelId );

        String name;
        String description;
        if( progress ) {
            name = c.getString( R.string.notification_channel_converter );
            description = c.getString( R.string.notification_channel_converter_des );
        } else {
            name = c.getString( R.string.notification_channel_completion );
            description = c.getString( R.string.notification_channel_completion_des );
        }

        int importance = progress ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel( channelId, name, importance );
        channel.enableLights( false );
        channel.enableVibration( false );
        if( !progress )
            channel.setSound( null, null );
        channel.setDescription( description );
        nm.createNotificationChannel( channel );
    }

    public static boolean isRunning( ) {
        return serviceRunning;
    }

    /**
     * Reads the merged extras; null before any convert intent has arrived.
     */
    public static Object getExtra( String key ) {
        if( extras == null )
            return null;
        else return extras.get( key );
    }

    /**
     * handleIntent reads the task array from this bundle under ARG_PROCESS_LIST; a null bundle
     * gives an empty one, which ends in the invalid command list error. Returns null for a null
     * context.
     */
    public static Intent createConvertIntent( Context context, Bundle extras ) {
        if( context == null )
            return null;

        return new Intent( context, ConvertService.class )
                .setAction( ACTION_CONVERT )
                .putExtras( extras == null ? new Bundle( ) : extras );
    }

    /**
     * Identity comparison, so the same listener object is added at most once.
     */
    public static void addListener( ConversionListener listener ) {
        if( !hasListener( listener ) )
            listeners.add( listener );
    }

    /**
     * Removes every entry identical to the given listener.
     */
    public static void removeListener( ConversionListener listener ) {
        for( Iterator<ConversionListener> itr = listeners.iterator( ); itr.hasNext( ); ) {
            if( itr.next( ) == listener )
                itr.remove( );
        }
    }

    public static boolean hasListener( ConversionListener listener ) {
        for( ConversionListener l : listeners )
            if( l == listener )
                return true;
        return false;
    }

    /**
     * The id has to be the one the service assigned, as found through getProcessList or the
     * listener callbacks, because handleIntent replaces every incoming id.
     */
    public static Intent createCancelProcessIntent( Context context, String processId ) {
        if( context == null )
            return null;

        return new Intent( context, ConvertService.class )
                .setAction( ACTION_CANCEL_PROCESS )
                .putExtra( ARG_PROCESS_ID, processId );
    }

    public static File getCurrentFile( ) {
        return ConvertService.currentProcess == null ? null : new File( ConvertService.currentProcess.name );
    }

    public static Intent createCancelAllIntent( Context context ) {
        if( context == null )
            return null;

        return new Intent( context, ConvertService.class )
                .setAction( ACTION_CANCEL_ALL );
    }

    /**
     * MediaRecords is created on first use and kept for the life of the service.
     */
    private MediaRecords getDatabase( ) {
        if( database == null )
            this.database = new MediaRecords( this );
        return this.database;
    }

    private void showToast( String message ) {
        Toast t = Toast.makeText( getApplicationContext( ), message, Toast.LENGTH_SHORT );
        t.setGravity( Gravity.CENTER, 0, 0 );
        t.show( );
    }

    /**
     * Per-file completion notification with fixed id 2 that opens the output file, so each success
     * replaces the previous one; any error while building it is swallowed so the task still
     * finishes.
     */
    private void showCompletedNotification( ConversionTask p ) {
        synchronized ( lock ) {
            try {
                createNotificationChannel( "com.calvoto.FINISH_CHANNEL_ID" );
                if( parentClass == null )
                    parentClass = ( Class<?> ) extras.getSerializable( ARG_PARENT_CLASS );

                RemoteViews notifView = new RemoteViews( getPackageName( ), R.layout.convert_completed_notification );

                Intent openIntent = MediaUtils.createOpenFileIntent( this, p.name );
                // Request code 3 keeps this pending intent apart from the progress one (1) and the
                // batch summary (2).
                PendingIntent pending = PendingIntent.getActivity( this, 3, openIntent, PendingIntent.FLAG_ONE_SHOT );

                notifView.setImageViewResource( R.id.small_icon, R.drawable.ic_notification_logo );
                notifView.setTextViewText( R.id.title, getString( R.string.notif_convert_completed ) );
                notifView.setTextViewText( R.id.subtitle, FileUtils.getFileName( p.name ) );
                notifView.setTextViewText( R.id.timestamp, DateUtils.formatDateTime( this, System.currentTimeMillis( ), DateUtils.FORMAT_SHOW_TIME ) );

                NotificationCompat.Builder notification = new NotificationCompat.Builder( this, "com.calvoto.FINISH_CHANNEL_ID" )
                        .setContent( notifView )
                        .setStyle( new NotificationCompat.DecoratedCustomViewStyle( ) )
                        .setSmallIcon( R.drawable.ic_notification_small )
                        .setContentIntent( pending )
                        .setAutoCancel( true );

                getNotificationManager( ).notify( 2, notification.build( ) );
            } catch( Throwable ignored ) {
            }
        }
    }

    /**
     * File.equals compares the paths as written, so the argument must spell the path the same way
     * as the task's name.
     */
    public static ConversionTask findProcessByFile( File outputFile ) {
        if( allProcesses.isEmpty( ) || outputFile == null )
            return null;
        for( ConversionTask p : allProcesses )
            if( outputFile.equals( new File( p.name ) ) )
                return p;
        return null;
    }

    public static void createChannels( ) {
        createNotificationChannel( "com.calvoto.PROGRESS_CHANNEL_ID" );
        createNotificationChannel( "com.calvoto.FINISH_CHANNEL_ID" );
    }

    /**
     * Begins a batch: takes the wake lock, marks the service running, starts the worker thread and
     * blocks until it signals. Waiting inside synchronized releases the monitor, so the worker can
     * take lock to notify. Listeners then get onProcessesStarted with the live list before the
     * first task is requested; a null workerHandler means FFmpeg could not be prepared, and the
     * batch ends with an error.
     */
    private void startProcessing( ) {
        synchronized ( lock ) {
            acquireWakeLock( );
            serviceRunning = true;
            cancelledAll = false;
            starting = true;

            workerThread = new Thread( workerRunnable );
            workerThread.start( );

            // wait until the worker thread has prepared its looper
            synchronized ( lock ) {
                while( starting )
                    try {
                        lock.wait( );
                    } catch( InterruptedException ignored ) {
                    }
            }

            for( ConversionListener listener : listeners ) {
                if( listener != null )
                    listener.onProcessesStarted( allProcesses );
            }

            if( workerHandler != null ) {
                workerHandler.sendEmptyMessage( MSG_PROCESS_NEXT );
            } else {
                reportPrepareError( );
            }
        }
    }

    public static List<ConversionTask> getProcessList( ) {
        return allProcesses;
    }

    /*HANDLERS*/

    private class ProcessStartHandler extends Handler {

        private ProcessStartHandler( Looper looper ) {
            super( looper );
        }

        /**
         * Handles MSG_PROCESS_NEXT on the worker thread: picks the next task, checks storage
         * permission, resolves and prepares its output path, then posts the FFmpeg launch. A
         * failure along the way ends in failCurrentProcess, whose finish message asks for the next
         * task in turn.
         */
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {

                case MSG_PROCESS_NEXT:
                    // wait until the main handler has delivered all pending events; the lock is
                    // not held meanwhile, as the main thread takes it to deliver them
                    while( eventHandler.hasMessages( MSG_PROCESS_CANCEL )
                            || eventHandler.hasMessages( MSG_PROCESS_STARTED )
                            || eventHandler.hasMessages( MSG_PROCESS_PROGRESS )
                            || eventHandler.hasMessages( MSG_PROCESS_FINISHED ) ) {
                    }

                    synchronized ( lock ) {
                        // After a cancel-all nothing new is started; the cancel path has already
                        // ended the batch.
                        if( cancelledAll )
                            break;

                        currentProcess = pollPendingProcess( );

                        // An empty queue ends the batch normally, with no exception for listeners.
                        if( currentProcess == null ) {
                            eventHandler.sendEmptyMessage( MSG_ALL_PROCESSING_FINISHED );
                            break;
                        }

                        // Without storage permission the batch stops at once: the all-finished
                        // message jumps the queue with an IOException for onError, and its handler
                        // marks the tasks still pending as FAIL.
                        if( !PermissionsRequestActivity.hasStoragePermissions( appContext ) ) {
                            removeMessages( MSG_PROCESS_NEXT );
                            Message m = Message.obtain( );
                            m.obj = new IOException( "Storage permission not granted" );
                            m.what = MSG_ALL_PROCESSING_FINISHED;
                            eventHandler.sendMessageAtFrontOfQueue( m );
                            break;
                        } else {
                            // Per-task state reset before the task runs.
                            lastProgress = -1;
                            noSpaceError = false;
                        }

                        try {
                            // RUNNING is set before resolveOutputName because failCurrentProcess
                            // acts only on a RUNNING task, so the failure paths below can fail
                            // this one.
                            currentProcess.status = ConversionTask.Status.RUNNING;

                            resolveOutputName( currentProcess );
                            if( !ensureDirectory( currentProcess.name ) ) {
                                failCurrentProcess( );
                                break;
                            }
                        } catch( Throwable e ) {
                            // With no current task there is nothing to fail, so the worker just
                            // moves on to the next task.
                            if( currentProcess == null )
                                sendEmptyMessage( MSG_PROCESS_NEXT );
                            else
                                failCurrentProcess( );
                            break;
                        }

                        // The launch is posted after this message returns. A cancel arriving in
                        // between changes the status, which is checked again before executing; the
                        // cancel has already asked for the next task or the end of the batch.
                        post( new Runnable( ) {
                            @Override
                            public void run( ) {
                                try {
                                    if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING ) {
                                        return;
                                    }
                                    String outputFile = currentProcess.name;
                                    if( TextUtils.isEmpty( outputFile ) ) {
                                        failCurrentProcess( );
                                        return;
                                    }

                                    // Debug builds create the empty output file ahead of FFmpeg
                                    // and log the outcome.
                                    if( AppConfig.debugEnabled ) {
                                        try {
                                            Logger.log( "ConvertService", "createNewFile: created? " + new File( outputFile ).createNewFile( ) );
                                        } catch( Exception e ) {
                                            Logger.log( "ConvertService", "createNewFile: error: " + e.getMessage( ) );
                                        }
                                    }

                                    // Starts the command; its start, output lines and exit come
                                    // back through shellListener.
                                    ffmpegShell.execute( currentProcess.command, shellListener );
                                } catch( Throwable e ) {
                                    // If launching throws while FFmpeg is alive, the task is
                                    // cancelled, which kills it and deletes the output; otherwise
                                    // it fails.
                                    if( isProcessAlive( ffmpegProcess ) )
                                        cancelCurrentProcess( );
                                    else failCurrentProcess( );
                                }
                            }
                        } );
                    }
                    break;
            }
        }
    }

    /**
     * Main-looper handler that delivers task events to listeners and drives the queue: each
     * finished task asks the worker for the next, and when none are pending
     * MSG_ALL_PROCESSING_FINISHED follows.
     */
    private final Handler eventHandler = new Handler( Looper.getMainLooper( ) ) {

        @Override
        public void handleMessage( Message msg ) {
            final List<ConversionListener> list = ConvertService.listeners;
            switch( msg.what ) {

                case MSG_PROCESS_FINISHED:
                    ConversionTask finishedProcess = ( ConversionTask ) msg.obj;
                    if( finishedProcess != null ) {
                        dispatchProcessResult( finishedProcess );
                        if( !pendingProcesses.isEmpty( ) )
                            workerHandler.sendEmptyMessage( MSG_PROCESS_NEXT );
                        else {
                            workerHandler.removeMessages( MSG_PROCESS_NEXT );
                            eventHandler.sendEmptyMessage( MSG_ALL_PROCESSING_FINISHED );
                        }
                    }
                    break;

                case MSG_PROCESS_CANCEL:
                    ConversionTask cancelledProcess = ( ConversionTask ) msg.obj;
                    dispatchProcessCancelled( cancelledProcess );
                    break;

                // The notification skips a repeat of the same percentage, but listeners get every
                // message.
                case MSG_PROCESS_PROGRESS:

                    final ConversionTask p = ( ConversionTask ) msg.obj;
                    final int progress = msg.arg1;

                    updateProgressNotification( progress, false );

                    for( ConversionListener listener : list ) {
                        if( listener != null )
                            listener.onProgress( p, progress );
                    }

                    break;

                // Ends the batch: drops queued events, reports each pending task and a still
                // RUNNING task as FAIL, moves pending tasks to finished and shuts down with
                // msg.obj as the error, which is null for a normal end.
                case MSG_ALL_PROCESSING_FINISHED:
                    removeMessages( MSG_PROCESS_PROGRESS );
                    removeMessages( MSG_PROCESS_FINISHED );
                    removeMessages( MSG_PROCESS_CANCEL );
                    removeMessages( MSG_PROCESS_STARTED );

                    // Pending tasks are the same objects as in allProcesses, so the FAIL status
                    // also shows in the summary copies taken by shutdownService.
                    for( ConversionTask pendingProcess : pendingProcesses ) {
                        if( pendingProcess == null )
                            continue;
                        pendingProcess.status = ConversionTask.Status.FAIL;
                        dispatchProcessResult( pendingProcess );
                    }

                    if( currentProcess != null && currentProcess.status == ConversionTask.Status.RUNNING ) {
                        ConversionTask.Status status = ConversionTask.Status.FAIL;
                        currentProcess.status = status;
                        ConversionTask failedProcess = ConversionTask.copyOf( currentProcess );
                        failedProcess.status = status;
                        finishedProcesses.add( failedProcess );
                        dispatchProcessResult( failedProcess );
                    }

                    finishedProcesses.addAll( pendingProcesses );
                    pendingProcesses.clear( );
                    currentProcess = null;
                    shutdownService( ( Exception ) msg.obj );
                    break;

                // previous is the last entry of finishedProcesses, or null while it is empty, as
                // for the first task of a batch.
                case MSG_PROCESS_STARTED:
                    ConversionTask startedProcess = ( ConversionTask ) msg.obj;
                    for( ConversionListener listener : list )
                        if( listener != null )
                            listener.onCurrentChanged( finishedProcesses.size( ) > 0 ? finishedProcesses.get( finishedProcesses.size( ) - 1 ) : null, startedProcess );
                    break;
            }
        }

    };

    /**
     * exitValue throws IllegalThreadStateException while the process runs, so returning normally
     * means it has exited.
     */
    private boolean isProcessAlive( Process ffmpegProcess ) {
        try {
            if( ffmpegProcess == null )
                return false;
            ffmpegProcess.exitValue( );
            return false;
        } catch( IllegalThreadStateException e ) {
            return true;
        }
    }


    /**
     * Ends the batch with a RuntimeException for the listeners' onError when the worker could not
     * get the FFmpeg manager.
     */
    private void reportPrepareError( ) {
        synchronized ( lock ) {
            Message m = Message.obtain( );
            m.obj = new RuntimeException( "Preparing ffmpeg error" );
            m.what = MSG_ALL_PROCESSING_FINISHED;
            eventHandler.sendMessage( m );
        }
    }

    /**
     * Shows or updates the ongoing progress notification, id 1, for the running task; the first
     * call of a batch goes through startForeground, later ones through notify. Skipped when not
     * running, when the percent is unchanged unless forced, or when no task is RUNNING; errors are
     * swallowed.
     */
    private void updateProgressNotification( int progress, boolean force ) {
        if( !serviceRunning )
            return;

        if( !force && lastProgress == progress )
            return;

        synchronized ( lock ) {
            if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING )
                return;

            try {
                CharSequence tickerText = getString( R.string.notif_converting_ticker );
                CharSequence contentText = FileUtils.getFileName( currentProcess.name );
                lastProgress = progress;

                if( progressViews == null )
                    progressViews = new RemoteViews( getPackageName( ), R.layout.convert_progress_notification );

                createNotificationChannel( "com.calvoto.PROGRESS_CHANNEL_ID" );

                // A fresh builder is made until the service is in the foreground;
                // foregroundStarted stays false until startForeground below succeeds.
                if( !foregroundStarted || progressBuilder == null ) {
                    progressBuilder = new NotificationCompat.Builder( this, "com.calvoto.PROGRESS_CHANNEL_ID" )
                            .setContent( progressViews )
                            .setStyle( new NotificationCompat.DecoratedCustomViewStyle( ) )
                            .setSmallIcon( R.drawable.ic_notification_small )
                            .setTicker( tickerText )
                            .setAutoCancel( false )
                            .setOngoing( true );
                    foregroundStarted = false;
                }

                try {
                    Intent i = new Intent( this, ProcessingActivity.class );
                    i.putExtra( "fromNotification", true );
                    i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    PendingIntent pi = PendingIntent.getActivity( this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT );
                    progressBuilder.setContentIntent( pi );
                } catch( Exception ignored ) {
                }

                progressBuilder.setOnlyAlertOnce( true );

                // One task gives the plain title; otherwise done-of-total, where done is all minus
                // pending, so running the second of 4 tasks with 2 pending reads 2 of 4.
                progressViews.setTextViewText( R.id.notif_title, allProcesses.size( ) == 1 ? getString( R.string.notif_converting_title ) : getString( R.string.notif_multi_converting_title, allProcesses.size( ) - pendingProcesses.size( ), allProcesses.size( ) ) );
                progressViews.setTextViewText( R.id.subtitle, contentText );
                progressViews.setImageViewResource( R.id.small_icon, R.drawable.ic_notification_logo );
                progressViews.setTextViewText( R.id.timestamp, DateUtils.formatDateTime( this, System.currentTimeMillis( ), DateUtils.FORMAT_SHOW_TIME ) );

                progressViews.setTextViewText( R.id.txt_convert_percent, progress + "%" );
                // The bar's maximum is 100, so the percentage maps straight onto it.
                progressViews.setProgressBar( R.id.progress_bar, 100, progress, false );

                Notification notification = progressBuilder.build( );

                if( !foregroundStarted ) {
                    startForeground( 1, notification );
                    foregroundStarted = true;
                } else
                    getNotificationManager( ).notify( 1, notification );

                lastProgressTime = getNow( );
            } catch( Throwable ignored ) {
            }
        }
    }

    /**
     * Converts FFmpeg's hh:mm:ss.xx time to milliseconds, e.g. 00:01:30.50 gives (0 + 60 + 30.5) ×
     * 1000 = 90500. Returns -1 when there are fewer than three fields or a field is not a number;
     * fields past the third are ignored.
     */
    private double parseTimeToMillis( String time ) {
        String[] split = ( time == null ? "" : time ).split( ":" );
        if( split.length < 3 )
            return -1;

        double hours;
        double minutes;
        double seconds;
        try {
            hours = Double.parseDouble( split[ 0 ] ) * 60 * 60;
            minutes = Double.parseDouble( split[ 1 ] ) * 60;
            seconds = Double.parseDouble( split[ 2 ] );
        } catch( NumberFormatException e ) {
            return -1;
        }

        return ( hours + minutes + seconds ) * 1000D;
    }

    /**
     * Turns an FFmpeg status line that starts with frame= or size= into a percentage of the task's
     * duration, e.g. time=00:01:40.00 for a 200000 ms task gives 100000 / 200000 × 100 = 50. Other
     * lines are ignored.
     */
    private void parseProgressLine( String log ) {
        String time;
        double processed = -1, percents;

        synchronized ( lock ) {
            if( log == null )
                return;

            log = log.toLowerCase( ).trim( );

            if( log.startsWith( "frame=" ) || log.startsWith( "size=" ) ) {
                // The lookbehind takes the spaces, digits, colons and dots right after time=, so
                // time=00:00:05.12 gives 00:00:05.12.
                Matcher m = Pattern.compile( "(?<=" + "time=" + ")[ ]*[\\d:.]*" ).matcher( log );
                if( !m.find( ) )
                    return;
                time = m.group( ).trim( );
            } else
                return;

            processed = parseTimeToMillis( time );
            if( processed < 0 )
                return;

            if( currentProcess == null )
                return;

            double duration = currentProcess.duration;
            // duration is divided as milliseconds, the unit parseTimeToMillis returns.
            percents = ( processed / duration ) * 100d;

            // Past the end, the time is replaced by the formatted duration and the percentage
            // capped, so elapsed below is taken from the duration.
            if( percents > 100 ) {
                time = MediaUtils.formatDate( "HH:mm:ss.SSS", currentProcess.duration );
                percents = 100;
            }

            // progress is reported at most once a second, and always at 100%
            long now = getNow( );
            if( percents >= 0 ) {
                if( percents == 100 || ( now - lastProgressTime >= 1000 ) ) {
                    ConversionTask p = currentProcess;
                    if( p == null )
                        return;
                    // elapsed is stored in milliseconds on the live task before the copy is made,
                    // so the copy carries it.
                    p.elapsed = ( int ) parseTimeToMillis( time );
                    p = ConversionTask.copyOf( currentProcess );
                    Message m = Message.obtain( );
                    m.what = MSG_PROCESS_PROGRESS;
                    m.obj = p;
                    m.arg1 = ( int ) percents;
                    eventHandler.sendMessage( m );
                }
            }
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off; it has no timeout and is held
     * until releaseWakeLock.
     */
    private void acquireWakeLock( ) {
        if( wakeLock != null && wakeLock.isHeld( ) )
            return;

        PowerManager pm = ( PowerManager ) getSystemService( Context.POWER_SERVICE );
        if( pm == null )
            return;

        wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "WakeLock: ConvertService" );
        wakeLock.acquire( );
    }

    /**
     * The field is cleared so the next acquireWakeLock makes a new lock.
     */
    private void releaseWakeLock( ) {
        if( wakeLock != null && wakeLock.isHeld( ) ) {
            wakeLock.release( );
            wakeLock = null;
        }
    }

    private NotificationManager getNotificationManager( ) {
        if( notificationManager == null )
            notificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
        return notificationManager;
    }

    /**
     * Puts the service in the foreground with an empty bar and the preparing text before any
     * progress exists; onCreate, onStartCommand and the delayed timeoutRunnable call it on Android
     * O and later.
     */
    private void showPreparingNotification( ) {
        synchronized ( lock ) {
            CharSequence tickerText = getString( R.string.notif_converting_ticker );
            String waitingText = getString( R.string.waiting );
            String contentText = getString( R.string.preparing );

            if( progressViews == null )
                progressViews = new RemoteViews( getPackageName( ), R.layout.convert_progress_notification );

            createNotificationChannel( "com.calvoto.PROGRESS_CHANNEL_ID" );

            if( !foregroundStarted || progressBuilder == null ) {
                progressBuilder = new NotificationCompat.Builder( this, "com.calvoto.PROGRESS_CHANNEL_ID" )
                        .setContent( progressViews )
                        .setStyle( new NotificationCompat.DecoratedCustomViewStyle( ) )
                        .setSmallIcon( R.drawable.ic_notification_small )
                        .setTicker( tickerText )
                        .setAutoCancel( false )
                        .setOngoing( true );
                foregroundStarted = false;
            }

            progressBuilder.setOnlyAlertOnce( true );

            progressViews.setTextViewText( R.id.notif_title, allProcesses.size( ) == 1 ? getString( R.string.notif_converting_title ) : getString( R.string.notif_multi_converting_title, allProcesses.size( ) - pendingProcesses.size( ), allProcesses.size( ) ) );
            progressViews.setTextViewText( R.id.subtitle, contentText );
            progressViews.setImageViewResource( R.id.small_icon, R.drawable.ic_notification_logo );
            progressViews.setTextViewText( R.id.timestamp, DateUtils.formatDateTime( this, System.currentTimeMillis( ), DateUtils.FORMAT_SHOW_TIME ) );

            progressViews.setTextViewText( R.id.txt_convert_percent, "" );
            progressViews.setProgressBar( R.id.progress_bar, 100, 0, false );
            try {
                Notification notification = progressBuilder.build( );
                startForeground( 1, notification );
                foregroundStarted = true;
            } catch( Throwable ignored ) {
            }
        }
    }

    /**
     * Ends a batch: quits the worker looper and waits for its thread, kills FFmpeg if alive and
     * leaves the foreground. It then shows the summary notification, calls onError on every
     * listener with the exception, null on a normal end, clears the listeners and every list, and
     * stops the service.
     */
    private void shutdownService( Exception exception ) {
        synchronized ( lock ) {
            if( workerHandler != null ) {
                if( pendingProcesses != null )
                    pendingProcesses.clear( );

                if( isProcessAlive( ffmpegProcess ) )
                    ffmpegProcess.destroy( );

                ffmpegProcess = null;

                Looper l = workerHandler.getLooper( );
                if( l != null )
                    l.quit( );
            }

            // join runs after quit, so the worker has finished its current message before the
            // lists are cleared.
            if( workerThread != null )
                try {
                    workerThread.join( );
                } catch( InterruptedException e ) {
                    e.printStackTrace( );
                }


            serviceRunning = false;

            mainHandler.removeCallbacks( timeoutRunnable );

            stopForeground( true );

            // Copies are taken before the lists are cleared below; the summary notification's
            // intent carries them.
            List<ConversionTask> list = new ArrayList<>( );
            for( ConversionTask p : allProcesses )
                list.add( ConversionTask.copyOf( p ) );

            showFinishNotification( list );

            for( ConversionListener listener : listeners ) {
                // Each listener gets its own copy, since allProcesses is cleared right afterwards.
                List<ConversionTask> processes = new ArrayList<>( allProcesses );
                if( listener != null )
                    listener.onError( exception, processes );
            }

            foregroundStarted = false;
            workerHandler = null;
            workerThread = null;

            listeners.clear( );

            pendingProcesses.clear( );
            allProcesses.clear( );
            finishedProcesses.clear( );
            processIds.clear( );

            releaseWakeLock( );
            stopSelf( );
        }
    }

    /**
     * Marks the running task SUCCESS with elapsed set to its full duration, passes the output to
     * MediaUtils.registerMediaFile, shows the per-file notification and queues
     * MSG_PROCESS_FINISHED, whose handler records it and requests the next task.
     */
    private void onProcessSucceeded( ) {
        synchronized ( lock ) {
            if( cancelledAll )
                return;

            ConversionTask successProcess;
            if( currentProcess == null || currentProcess.status != ConversionTask.Status.RUNNING )
                return;

            ConversionTask.Status status = ConversionTask.Status.SUCCESS;

            currentProcess.status = status;
            currentProcess.elapsed = currentProcess.duration;
            String outputFile = currentProcess.name;

            eventHandler.removeMessages( MSG_PROCESS_PROGRESS );

            successProcess = ConversionTask.copyOf( currentProcess );
            successProcess.status = status;

            MediaUtils.registerMediaFile( appContext, outputFile );

            showCompletedNotification( successProcess );

            Message m = Message.obtain( );
            m.obj = successProcess;
            m.what = MSG_PROCESS_FINISHED;
            eventHandler.sendMessage( m );
        }
    }

    /**
     * On the main looper it calls onProcessFinished and, for a success, stores the file in
     * MediaRecords and broadcasts the new-media intent; from any other thread it re-sends itself
     * as MSG_PROCESS_FINISHED.
     */
    private void dispatchProcessResult( ConversionTask p ) {
        lastProgressTime = -1;
        if( Looper.myLooper( ) == eventHandler.getLooper( ) ) {
            for( ConversionListener listener : listeners )
                if( listener != null )
                    listener.onProcessFinished( p );

            if( p != null && p.status == ConversionTask.Status.SUCCESS ) {
                getDatabase( ).insertMedia( System.currentTimeMillis( ), p.duration, p.name, p.mediaType );

                sendBroadcast( new Intent( "com.calvoto.bestmp3audioeditor.newmedia" ).putExtra( "media_type", p.mediaType ).putExtra( "media_path", p.name ) );
            }
        } else {
            Message m = Message.obtain( );
            m.what = MSG_PROCESS_FINISHED;
            m.obj = p;
            eventHandler.sendMessage( m );
        }
    }

    /**
     * From another thread the cancel goes to the front of the queue, so listeners hear of it
     * before queued progress or finish messages.
     */
    private void dispatchProcessCancelled( ConversionTask p ) {

        if( Looper.myLooper( ) == eventHandler.getLooper( ) ) {
            for( ConversionListener listener : ConvertService.listeners )
                if( listener != null )
                    listener.onProcessCancelled( p );
        } else {
            Message m = Message.obtain( );
            m.what = MSG_PROCESS_CANCEL;
            m.obj = p;
            eventHandler.sendMessageAtFrontOfQueue( m );
        }

    }

    /**
     * Batch summary notification on id 1, the progress notification's id, so it takes that slot
     * once the foreground ends; tapping opens ProcessingActivity with the task copies as a report.
     */
    public void showFinishNotification( List<ConversionTask> list ) {
        synchronized ( lock ) {
            try {
                createNotificationChannel( "com.calvoto.FINISH_CHANNEL_ID" );
                if( parentClass == null )
                    parentClass = ( Class<?> ) extras.getSerializable( ARG_PARENT_CLASS );

                RemoteViews notifView = new RemoteViews( getPackageName( ), R.layout.convert_completed_notification );

                notifView.setImageViewResource( R.id.small_icon, R.drawable.ic_notification_logo );
                notifView.setTextViewText( R.id.title, getString( R.string.notif_process_finished ) );
                notifView.setTextViewText( R.id.subtitle, getString( R.string.notif_click_here ) );
                notifView.setTextViewText( R.id.timestamp, DateUtils.formatDateTime( this, System.currentTimeMillis( ), DateUtils.FORMAT_SHOW_TIME ) );

                NotificationCompat.Builder notification = new NotificationCompat.Builder( this, "com.calvoto.FINISH_CHANNEL_ID" )
                        .setContent( notifView )
                        .setStyle( new NotificationCompat.DecoratedCustomViewStyle( ) )
                        .setSmallIcon( R.drawable.ic_notification_small )
                        .setTicker( getString( R.string.notif_process_finished ) )
                        .setAutoCancel( true );

                try {
                    Intent openIntent = new Intent( this, ProcessingActivity.class );
                    openIntent.putExtra( "fromNotification", true );
                    openIntent.putExtra( "report", true );
                    openIntent.putExtra( "reportList", list.toArray( new ConversionTask[ 0 ] ) );
                    openIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    PendingIntent pending = PendingIntent.getActivity( this, 2, openIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );

                    notification.setContentIntent( pending );
                } catch( Exception ignored ) {
                }

                getNotificationManager( ).notify( 1, notification.build( ) );
            } catch( Throwable ignored ) {
            }
        }
    }

    /**
     * Fixed limit of 10 tasks per batch; the context is not used.
     */
    public static int getMaxProcesses( Context context ) {
        return 10;
    }

    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public void onCreate( ) {
        super.onCreate( );
        appContext = this;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            if( !foregroundStarted )
                showPreparingNotification( );
            // Fallback in case the service has still not reached the foreground after 4000 ms.
            mainHandler.postDelayed( timeoutRunnable, 4000 );
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            if( !foregroundStarted )
                showPreparingNotification( );
        }

        handleIntent( intent );
        return START_NOT_STICKY;
    }

    /**
     * Destroyed during a batch, it cancels the pending tasks and kills the running one;
     * cancelCurrentProcess then queues the next-task or all-finished message.
     */
    @Override
    public void onDestroy( ) {

        // When idle, only the static state is reset, so a later start sees empty lists.
        if( serviceRunning == false ) {
            foregroundStarted = false;
            workerHandler = null;
            workerThread = null;

            listeners.clear( );

            pendingProcesses.clear( );
            allProcesses.clear( );
            finishedProcesses.clear( );
            processIds.clear( );
            currentProcess = null;

            return;
        }

        eventHandler.removeMessages( MSG_PROCESS_PROGRESS );
        eventHandler.removeMessages( MSG_PROCESS_STARTED );
        eventHandler.removeMessages( MSG_PROCESS_CANCEL );

        for( Iterator<ConversionTask> iterator = pendingProcesses.iterator( ); iterator.hasNext( ); ) {
            ConversionTask p = iterator.next( );
            if( p == null )
                continue;

            p.status = ConversionTask.Status.CANCEL;

            iterator.remove( );
            finishedProcesses.add( p );

            dispatchProcessCancelled( p );
        }

        cancelCurrentProcess( );
    }

    /**
     * Every listener call in this class is made on the main thread: from onStartCommand, from
     * eventHandler, or from dispatch methods that hand off to the main looper.
     */
    public static interface ConversionListener {
        void onProgress( ConversionTask process, int progress );

        void onProcessesAdded( List<ConversionTask> list );

        void onError( Exception e, List<ConversionTask> processes );

        void onProcessFinished( ConversionTask p );

        void onProcessesStarted( List<ConversionTask> processes );

        void onProcessCancelled( ConversionTask process );

        void onCurrentChanged( ConversionTask previous, ConversionTask current );
    }

}
