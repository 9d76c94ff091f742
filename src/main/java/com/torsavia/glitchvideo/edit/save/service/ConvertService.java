/*
 * Runs save jobs one at a time as a service, with a progress notification and a partial wake lock
 * held while the service is alive. Each start intent carries a SaveBean, which onStartCommand
 * passes to the queue inherited from SingleTaskService. runTask starts the job on the shared
 * SaveManager, which reports back through the listener callbacks. onStarted and onProgress refresh
 * the notification. onFinished and onCancelled pass the task's getCode value to finishCurrentTask,
 * which lets the next queued job run.
 */
package com.torsavia.glitchvideo.edit.save.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.torsavia.glitchvideo.edit.save.SaveBean;
import com.torsavia.glitchvideo.edit.save.SaveManager;

import unnamed.ToastUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ConvertService extends SingleTaskService<SaveBean> implements SaveManager.SaveListener {

    private String channelId;
    private SaveManager saveManager;

    private androidx.core.app.NotificationCompat.Builder builder;
    private Notification notification;
    private PowerManager.WakeLock wakeLock;

    public ConvertService() {
        saveManager = SaveManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock has no timeout and is released only in onDestroy, so the CPU stays awake for
        // the service's whole life, not just for each job.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GlitchCam:wl");
        wakeLock.acquire();

        // Registering here and removing in onDestroy ties the callbacks to the service's lifetime.
        saveManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        notification = null;
        saveManager.removeListener(this);
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26, every start puts the service in the foreground before the job is queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification is rebuilt only when it is null. buildNotification also stores its
            // latest result here, so a later start re-posts the current progress instead of 0%.
            if (notification == null) {
                if (builder == null) {
                    builder = new androidx.core.app.NotificationCompat.Builder(this, ensureChannel());
                    int version = Build.VERSION.SDK_INT;
                    builder.setSmallIcon(R.drawable.vt);
                    builder.setShowWhen(false);
                    builder.setOnlyAlertOnce(true);
                }
                builder.setProgress(0, 0, false);
                builder.setContentIntent((PendingIntent) null);
                builder.setContentTitle(getString(R.string.qj));
                builder.setContentText("0%");
                notification = builder.build();
            }
            // Using the same id as onStarted and onProgress makes each call replace one
            // notification instead of adding another.
            startForeground(1219, notification);
        }
        // A null intent carries no job, so that start id is stopped at once.
        if (intent != null) {
            // enqueueTask runs the bean now if the service is idle; otherwise it waits in the
            // queue with its start id.
            enqueueTask(intent.getParcelableExtra("TKCgfRez"), startId);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    protected void runTask(SaveBean data, int startId) {
        // A null bean, or one whose taskId SaveManager already reports as finished, is skipped,
        // and finishCurrentTask moves on to the next queued job.
        if (data != null) {
            if (saveManager.isFinished(data.taskId)) {
                finishCurrentTask(startId);
            } else {
                saveManager.notifyStart(data, startId);
                saveManager.startSave(data);
            }
        } else {
            finishCurrentTask(startId);
        }
    }

    @Override
    public void onStarted(SaveManager.TaskInfo task) {
        Notification notification;

        notification = buildNotification(task, true);

        startForeground(1219, notification);
    }

    @Override
    public void onProgress(SaveManager.TaskInfo task) {
        Notification notification;

        notification = buildNotification(task, false);

        startForeground(1219, notification);
    }

    @Override
    public void onCancelled(SaveManager.TaskInfo task) {
        // A code of -1 is skipped, so finishCurrentTask runs only for tasks that carry another
        // value.
        if (task.getCode() != -1) {
            finishCurrentTask(task.getCode());
        }
    }

    /**
     * Creates the builder with the same settings as onStartCommand if none exists yet. A progress
     * of 0 or below shows an indeterminate bar and "0%". A progress of 42 gives "42%" and a bar at
     * 42 of 100.
     */
    private Notification buildNotification(SaveManager.TaskInfo task, boolean onGoing) {
        if (builder == null) {
            builder = new androidx.core.app.NotificationCompat.Builder(this, ensureChannel());
            builder.setSmallIcon(R.drawable.vt);
            builder.setShowWhen(false);
            builder.setOnlyAlertOnce(true);
        }
        int progress = task.getProgress();
        boolean indeterminate = progress <= 0;
        builder.setContentTitle(getString(R.string.qj));
        builder.setContentText(indeterminate ? "0%" : progress + "%");
        builder.setProgress(100, progress, indeterminate);
        return notification = builder.build();
    }

    /**
     * Returns "" below API 26 or when no NotificationManager is available. Otherwise it creates
     * the low-importance "save" channel on the first call and caches its id for later calls.
     */
    private String ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }
        if (this.channelId != null) {
            return this.channelId;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return "";
        }
        String channelId = this.channelId = "save";
        NotificationChannel channel = new NotificationChannel(channelId, "Save", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Save Service.");
        channel.enableVibration(false);
        channel.enableLights(false);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }


    /**
     * On failure, codes 8881 and 834050 each select their own message, and any other code uses a
     * third. The toast is shown before the queue moves on, with the same -1 rule as onCancelled.
     */
    @Override
    public void onFinished(SaveManager.TaskInfo task, boolean successful, int errorCode) {
        if (!successful) {
            int string;
            switch (errorCode) {
                case 8881:
                    string = R.string.mx;
                    break;
                case 834050:
                    string = R.string.ql;
                    break;
                default:
                    string = R.string.qh;
                    break;
            }
            ToastUtils.show(getString(string));
        }
        if (task.getCode() != -1) {
            finishCurrentTask(task.getCode());
        }
    }
}
