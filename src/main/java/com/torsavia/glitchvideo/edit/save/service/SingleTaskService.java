/*
 * Keeps each task paired with its service start id, so a subclass can stop exactly that start when
 * the work ends. enqueueTask and finishCurrentTask share the busy flag and the queue. The first
 * either runs the task or queues it. The second stops the finished start and pulls the next task.
 * Each runTask must lead to exactly one finishCurrentTask call, or later tasks never run.
 */
package com.torsavia.glitchvideo.edit.save.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.Pair2;

/**
 * Runs one task at a time; tasks that arrive while one is running wait in a queue.
 */
public abstract class SingleTaskService<TaskBean> extends Service {

    private Queue<Pair2<TaskBean, Integer>> taskQueue = new LinkedList<>();
    private boolean busy;


    protected abstract void runTask(TaskBean bean, int startId);

    protected void finishCurrentTask(int startId) {
        // stopSelf(int) stops the service only when the id is the most recent start id, so the
        // service stays alive while later starts are queued.
        stopSelf(startId);
        Pair2<TaskBean, Integer> pair = taskQueue.poll();
        if (pair != null) {
            runTask(pair.first, pair.second);
        } else {
            busy = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected final void enqueueTask(TaskBean data, int startId) {
        if (!busy) {
            busy = true;
            runTask(data, startId);
        } else {
            taskQueue.add(new Pair2<>(data, startId));
        }
    }
}
