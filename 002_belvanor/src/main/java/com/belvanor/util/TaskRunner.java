/*
 * Runs one background Callable at a time on a single worker thread and reports its state as JSON.
 * submit refuses a new task while the previous one is unfinished and clears the old task's info
 * once it has finished; getResult waits briefly for the output. The running task, its start time,
 * message and progress are static and so shared by every TaskRunner, while the name and type
 * belong to each instance.
 */
package com.belvanor.util;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class TaskRunner {
    private ThreadPoolExecutor tpe;
    public String runningTaskName = "";
    public String runningTaskType = "";
    public static String runningTaskMessage = "";
    public static int runningTaskProgress = -1;

    private static long timestamp;
    public static FutureTask<String> taskRunning = null;
    
    public TaskRunner() {

        // With one thread and a SynchronousQueue that holds no tasks, the executor accepts a task
        // only while its thread is free and otherwise throws RejectedExecutionException.
        tpe = new ThreadPoolExecutor(1, // corePoolSize
                1, // maximumPoolSize
                3, // keepAliveTime
                TimeUnit.SECONDS, // units for keepAliveTime
                new SynchronousQueue<Runnable>());

    }

    public synchronized void submit(String name, String type, Callable<String> callable) throws RejectedExecutionException  {
        if (taskRunning != null) {
            if (taskRunning.isDone()) {
                taskRunning = null;
                resetRunningTaskInfo();
            } else {
                throw new RejectedExecutionException();
            }
        }

        this.runningTaskName = name;
        this.runningTaskType = type;

        taskRunning = new FutureTask<String>(callable);
        timestamp = System.currentTimeMillis();

        tpe.submit(taskRunning);
    }
    
    private void resetRunningTaskInfo() {
        this.runningTaskName = "";
        this.runningTaskType = "";
        this.runningTaskMessage = "";
        this.runningTaskProgress = -1;
    }

    /**
     * Waits at most 50 ms; a task that is unfinished, has failed or is interrupted all give null,
     * so a null result does not tell these cases apart.
     */
    public synchronized String getResult() {
        String result = null;

        if (taskRunning != null) {
            try {
                result = taskRunning.get(50L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            } catch (ExecutionException e) {

            } catch (TimeoutException e) {

            }
        }

        return result;
    }
    
    public JSONObject toJSON() {
        JSONObject tj = new JSONObject();
        tj.put("name", runningTaskName);
        tj.put("type", runningTaskType);
        tj.put("status_message", runningTaskMessage);
        tj.put("status_numeric", runningTaskProgress);
        // Active depends only on progress being 0 or more; progress starts at -1 and is reset to
        // -1 when a finished task is cleared.
        tj.put("active", (runningTaskProgress >= 0)? true : false);
        tj.put("timestamp", (new Date(timestamp)).toLocaleString());
        
        String result = getResult();

        if (result != null) {
            tj.put("result", result);
        }
        
        return tj;
    }

}
