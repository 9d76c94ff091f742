/*
 * Queues exports and tracks the current one. enqueue appends a SaveBean to a FIFO queue and starts
 * ConvertService with it, notifyStart makes a task current, and the engine reports back through
 * the ExportTask.Listener methods. Those callbacks only post messages, and dispatchMessage turns
 * them into SaveListener calls and moves beans between pending and currentBean. The started
 * message takes the head of pending, so notifyStart calls have to follow the enqueue order.
 */
package com.torsavia.glitchvideo.edit.save;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItemParcelable;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.save.service.ConvertService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import unnamed.Pair2;
import unnamed.SimpleSet;
import unnamed.ExportTask;
import unnamed.ViewHelper;

/**
 * Process-wide coordinator for exports. Engine callbacks arrive through ExportTask.Listener,
 * and listener notifications are posted through handler, which runs on the main looper.
 */
public class SaveManager implements ExportTask.Listener {
    /**
     * Created on the first getInstance call; the second null check inside the synchronized block
     * stops two threads from each creating one.
     */
    private static SaveManager instance;


    /**
     * Snapshot of a task's progress, id and code, where -1 marks a value not yet known. Messages
     * carry copies, so a later resetState or notifyStart cannot change what a listener receives.
     */
    public static class TaskInfo
    {
        private int progress = -1;
        private long taskId = -1;
        private int code = -1;

        TaskInfo(long taskId) {
            this.taskId = taskId;
        }

        TaskInfo() {
        }

        TaskInfo(TaskInfo rhs) {
            this.progress = rhs.progress;
            this.taskId = rhs.taskId;
            this.code = rhs.code;
        }

        public int getCode() {
            return code;
        }

        public int getProgress() {
            return progress;
        }

        public long getTaskId() {
            return taskId;
        }
    }

    /**
     * Most events reach listeners through the handler, but cancel of a queued task calls
     * onCancelled directly on the caller's thread.
     */
    public interface SaveListener {
        void onStarted(TaskInfo taskInfo);
        void onProgress(TaskInfo taskInfo);
        void onFinished(TaskInfo taskInfo, boolean isOk, int code);
        void onCancelled(TaskInfo taskInfo);
    }

    private SaveManager() {

    }

    public static SaveManager getInstance() {
        if (instance == null) {
            synchronized (SaveManager.class) {
                if (instance == null) {
                    instance = new SaveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ids recorded by cancel. onFinished and onError use them to report a finished export
     * as cancelled instead.
     */
    private Set<Long> finishedIds = new SimpleSet<>();

    /**
     * Set by notifyStart and zeroed by onCancel, onFinished and onError; cancel compares against
     * it to choose between removing from the queue and stopping the running task.
     */
    private long currentTaskId;

    private final Handler handler = new Handler(CollageMakerApplication.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            SaveManager.this.dispatchMessage(msg);
        }
    };

    /**
     * Every posted TaskInfo is copied from this. notifyStart replaces it, and resetState puts
     * progress and id back to -1 while leaving code.
     */
    private TaskInfo state = new TaskInfo();

    private void resetState() {
        state.progress = -1;
        state.taskId = -1;
    }

    private final LinkedList<SaveListener> listeners = new LinkedList<>();
    /**
     * Returned by SaveHelper.createExportTask and replaced on each start or restart; cancel and
     * onCancel go through it.
     */
    private SaveCanceller currentCanceller;
    private Queue<SaveBean> pending = new LinkedList<>();
    private SaveBean currentBean;

    /**
     * The id is recorded first, so late callbacks for the task report cancellation. A queued task
     * is removed and listeners hear onCancelled at once; the loop breaks right after the removal,
     * because iterating a modified LinkedList further would throw. The running task is only asked
     * to stop, and its cancelled notice comes later through onCancel.
     */
    public void cancel(SaveBean bean) {
        long taskId = bean.taskId;
        finishedIds.add(taskId);
        if (taskId != currentTaskId) {
            for (SaveBean b : pending) {
                if (b.taskId == taskId) {
                    pending.remove(b);
                    for (SaveListener listener : listeners) {
                        listener.onCancelled(new TaskInfo(taskId));
                    }
                    break;
                }
            }
        } else if (currentCanceller != null) {
            currentCanceller.cancel();
        }
    }

    /**
     * Queues the bean, then starts ConvertService with it as a Parcelable extra; API 26 and up use
     * startForegroundService, older versions startService.
     */
    public void enqueue(SaveBean bean) {
        pending.add(bean);
        Context context = CollageMakerApplication.getAppContext();
        Intent intent = new Intent(CollageMakerApplication.getAppContext(), ConvertService.class)
                .putExtra("TKCgfRez", bean);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Logs one Save_Feature_Video event per edit in use, such as speed not 1, background not 2 or
     * any text item. It then creates the export task with a null profile and keeps the returned
     * canceller.
     */
    public void startSave(SaveBean bean) {
        Context context = CollageMakerApplication.getAppContext();
        VideoBean videoBean = bean.videoBean;
        if (bean.trimInfo.isTrimmed()) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Trim");
        }
        if (videoBean.getRatio() > 0) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Ratio");
        }
        if (videoBean.getScale() != 1.0f) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Scale");
        }
        if (videoBean.getBackground() != 2) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Background");
        }
        if (videoBean.getSpeed() != 1.0f) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Speed");
        }
        if (videoBean.getRotation() != 0) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Rotate90");
        }
        if (videoBean.getEffectInfo() != null) {
            if (videoBean.getEffectInfo().getGlitchTimes() != null && videoBean.getEffectInfo().getGlitchTimes().size() > 0) {
                ViewHelper.logSelectContent(context, "Save_Feature_Video", "Glitch");
            }
            if (videoBean.getEffectInfo().getClip() != null && videoBean.getEffectInfo().getClip().getParams().getFilterId() != 0) {
                ViewHelper.logSelectContent(context, "Save_Feature_Video", "Filter");
            }
        }
        if (videoBean.getAudioCutter() != null) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Music");
        }
        ArrayList<TextItemParcelable> texts = bean.texts;
        if (texts != null && texts.size() > 0) {
            ViewHelper.logSelectContent(context, "Save_Feature_Video", "Text");
        }
        currentCanceller = SaveHelper.createExportTask(bean, null);
    }

    // Restarts the current export with the given profile after a short delay.
    void scheduleUpdate(ExportProfile profile, SaveBean bean) {
        // The 3000 ms delayed message 4 restarts only if this bean is still currentBean by
        // identity. A task that finished in the meantime is left alone; one cancelled meanwhile
        // is reported cancelled instead.
        System.gc();
        handler.sendMessageDelayed(handler.obtainMessage(4, new Pair2(profile, bean)), 3000);
    }

    /**
     * The fresh TaskInfo starts at progress -1 with the given code; the copy posted as message 2
     * is what dispatchMessage matches against the head of pending.
     */
    public void notifyStart(SaveBean bean, int code) {
        currentTaskId = bean.taskId;
        state = new TaskInfo();
        state.taskId = currentTaskId;
        state.code = code;
        handler.obtainMessage(2,
                new TaskInfo(state)).sendToTarget();
    }

    /**
     * True for any id ever passed to cancel, whether or not it ran; nothing here removes ids.
     */
    public boolean isFinished(long taskId) {
        return finishedIds.contains(taskId);
    }

    /**
     * The export has begun: listeners see 0 %.
     */
    @Override
    public void onStart() {
        onProgress(0);
    }

    @Override
    public void onProgress(int percent) {
        // Only 0 to 99 is forwarded. Completion is reported through onFinished, not as 100.
        if (percent >= 0 && percent < 100) {
            TaskInfo info = new TaskInfo(state);
            if (info.progress != percent) {
                info.progress = percent;
                // Dropping a progress message still queued means a burst of updates reaches
                // listeners as only the latest percent.
                handler.removeMessages(1);
                handler.obtainMessage(1, info).sendToTarget();
            }
        }
    }

    /**
     * The snapshot is copied before resetState, so the cancelled message still carries the task
     * id; resuming the canceller clears the mixer's cancel flag.
     */
    @Override
    public void onCancel() {
        if (currentCanceller != null) {
            currentCanceller.resume();
        }
        currentTaskId = 0;
        handler.obtainMessage(5, 0, 0, new TaskInfo(state)).sendToTarget();
        resetState();
    }

    @Override
    public void onFinished(String path, boolean cancelled) {
        // The incoming cancelled argument is overwritten. Only whether the task was marked through
        // cancel decides the outcome.
        if (cancelled = isFinished(currentTaskId)) {
            onCancel();
        }
        // A cancelled task's output file is deleted when a path was given; otherwise message 3
        // goes out with arg1 1, which listeners receive as isOk true.
        if (cancelled) {
            if (path != null) {
                //noinspection ResultOfMethodCallIgnored
                new File(path).delete();
            }
        } else {
            currentTaskId = 0;
            TaskInfo info = new TaskInfo(state);
            handler.obtainMessage(3, 1, 0, info).sendToTarget();
            resetState();
        }
    }

    @Override
    public void onError(int flags, Exception e) {
        boolean cancelled;
        if (cancelled = isFinished(currentTaskId)) {
            onCancel();
        }
        if (cancelled) {
            return;
        }
        currentTaskId = 0;
        // arg1 0 reaches listeners as isOk false, and the engine's flags arrive as their code
        // argument.
        handler.obtainMessage(3, 0, flags, new TaskInfo(state)).sendToTarget();
        resetState();
    }

    public void addListener(SaveListener listener) {
        // Skips a listener already present, so each one is called at most once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SaveListener listener) {
        listeners.remove(listener);
    }

    // what: 1 progress, 2 started, 3 finished, 4 restart with profile, 5 cancelled
    private void dispatchMessage(Message msg) {
        TaskInfo info = null;
        if (msg.obj instanceof TaskInfo) {
            info = (TaskInfo) msg.obj;
        }
        // Message 4 carries a Pair2 instead of a TaskInfo; any other message without a TaskInfo is
        // ignored.
        if (msg.what != 4 && info == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Progress is dropped once state belongs to another task or has been reset to -1,
                // and for any cancelled id.
                if (info.getTaskId() == state.getTaskId() && !this.finishedIds.contains(info.getTaskId())) {
                    for (SaveListener listener : listeners) {
                        listener.onProgress(info);
                    }
                }
                break;
            case 2:
                // The head of pending is removed whatever its id; it becomes currentBean only when
                // the ids match, and an empty queue skips onStarted.
                SaveBean bean = pending.poll();
                if (bean == null) {
                    return;
                }
                if (bean.taskId == info.getTaskId()) {
                    currentBean = bean;
                }
                for (SaveListener listener : listeners) {
                    listener.onStarted(info);
                }
                break;
            case 3:
                currentBean = null;
                for (SaveListener listener : listeners) {
                    listener.onFinished(info, msg.arg1 == 1, msg.arg2);
                }
                break;
            case 4:
                Pair2 pair = (Pair2) msg.obj;
                SaveBean current = currentBean;
                if (current != null && current == pair.second && isFinished(current.taskId)) {
                    // Cancelled while it waited: it is reported cancelled, and its canceller
                    // clears the mixer's cancel flag.
                    onCancel();
                } else if (current != null && current == pair.second) {
                    // The restart copy has reversed set to true and replaces both currentBean and
                    // currentCanceller.
                    currentCanceller = SaveHelper.createExportTask(currentBean = new SaveBean(currentBean, true), (ExportProfile) pair.first);
                }
                break;
            case 5:
                currentBean = null;
                for (SaveListener listener : listeners) {
                    listener.onCancelled(info);
                }
                break;
            default:
                break;
        }
    }

    /**
     * currentBean is set by message 2 and cleared by messages 3 and 5, so this answer trails the
     * engine callbacks by one handler turn.
     */
    public boolean isCurrent(long taskId) {
        return currentBean != null && currentBean.taskId == taskId;
    }

    /**
     * Linear scan of the queue; a task already taken by message 2 is no longer pending.
     */
    public boolean isPending(long taskId) {
        for (SaveBean bean : pending) {
            if (bean.taskId == taskId) {
                return true;
            }
        }
        return false;
    }

    public SaveBean getCurrentBean() {
        return currentBean;
    }
}
