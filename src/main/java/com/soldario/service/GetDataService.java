/*
 * Polls the server once a minute for the current lawyer's matched tasks and raises a notification
 * when the first page starts with tasks newer than the last one seen. Callers use bindTaskService,
 * which binds through the application context with one shared static connection. When the service
 * connects, the connection stores the LocalBinder in a static field, which getBinder returns, and
 * can call start at once. start and stop post or remove the polling runnable on the service's
 * Handler. Unbinding clears the static binder, and onDestroy also stops polling.
 */
package com.soldario.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.soldario.entity.Task;
import com.soldario.register.NotificeReceiver;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.utils.AppContext;

import java.util.List;

public class GetDataService extends Service {

    private static final String TAG = GetDataService.class.getSimpleName();

    private Handler handler = new Handler();

    /**
     * 60,000 ms (one minute), used both as the delay before the first load and as the gap between
     * loads.
     */
    private long interval = 1000 * 60;
    /**
     * Each run re-posts itself, so polling continues until stopPolling (from stop or onDestroy)
     * removes it. Only page 1 is fetched each time.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            loadTaskPage(1);
            handler.postDelayed(this, interval);
        }
    };

    /**
     * Set in onServiceConnected and cleared in onUnbind, so getBinder returns null before the
     * first connection and after unbinding.
     */
    private static LocalBinder binder;
    /**
     * Created on the first bindTaskService call only, so the startOnConnect value of that first
     * call applies to every later bind.
     */
    private static TaskServiceConnection connection;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Each call builds a new LocalBinder, but all of them act on this service's handler and
        // pollRunnable.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // A destroyed service polls no more, even if no client called stop before unbinding.
        stopPolling();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        binder = null;
        return super.onUnbind(intent);
    }

    private void startPolling() {
        // Each call queues one more delayed run, and every run re-posts itself; removeCallbacks in
        // stopPolling drops all pending runs of pollRunnable at once.
        handler.postDelayed(pollRunnable, interval);
    }

    private void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Asks for one page of matched tasks for the lawyer id saved in PrefsUtils; the success
     * listener then compares the rows with the task id saved from the previous notification.
     */
    private void loadTaskPage(int page) {
        JsonRequest.forUrl("/lawyer/interface/task-match-list")
                .param("lawyerId", PrefsUtils.getLawyerId())
                .param("page", page + "")
                .setSuccessListener(new ActionListener() {

                    int total;
                    List<Task> rows;

                    @Override
                    public void onAction() {
                        // A null rows list does nothing, and the saved id stays as it was.
                        if (rows != null) {

                            String preTaskId = PrefsUtils.getString(PrefsUtils.NEW_TASK_ID_KEY);
                            String currentTaskId = PrefsUtils.getString(PrefsUtils.NEW_TASK_ID_KEY);
                            int count = 0;
                            int newCount = 0;
                            // Counts the rows before the first one whose id matches the saved id.
                            // For example, with saved id B and rows A, C, B, D, the loop stops at
                            // B, so count is 2.
                            for (Task task : rows) {
                                if (preTaskId.equals(task.getTaskMatchId())) {
                                    break;
                                } else {
                                    count ++;
                                    newCount = !currentTaskId.equals(task.getTaskMatchId()) ? newCount + 1 : newCount;
                                }
                            }
                            Log.d(TAG, "count=" + count + ", notifyCount=" + newCount);
                            // newCount is positive only if at least one row was counted, so
                            // rows.get(0) below always exists. In the example, A is saved, so the
                            // next poll returning A, C, B stops at the first row and sends
                            // nothing.
                            if (newCount > 0) {
                                PrefsUtils.putString(PrefsUtils.NEW_TASK_ID_KEY, rows.get(0).getTaskMatchId());
                                // The extra JSON carries the newest row's taskMatchId and taskType
                                // for whoever handles the notification.
                                NotificeReceiver.sendNewMessageBroadcast(AppContext.getContext(), "提示", "你有" + count + "条新任务消息,请及时查看",
                                        "{\"msgType\":\"TOP_TASK\",\"taskMatchId\":\"" + rows.get(0).getTaskMatchId() + "\",\"taskType\":\"" + rows.get(0).getTaskType() + "\"}");
                            }
                        }
                    }
                })
                .start();
    }

    public static final void bindTaskService(Context context, boolean startOnConnect) {
        Log.d(TAG, "bindGPSService()");
        // The context argument only builds the Intent; the binding itself is made on the
        // application context, so it is not tied to the caller's lifetime.
        Intent intent = new Intent(context, GetDataService.class);
        if (connection == null) {
            connection = new TaskServiceConnection(startOnConnect);
        }
        // BIND_AUTO_CREATE creates the service if it is not already running.
        AppContext.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static final void unbindTaskService() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not currently
            // bound; that case and any other failure are only printed.
            AppContext.getContext().unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final LocalBinder getBinder() {
        return binder;
    }

    private static class TaskServiceConnection implements ServiceConnection {

        private boolean startOnConnect;

        TaskServiceConnection(boolean startOnConnect) {
            this.startOnConnect = startOnConnect;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected()");
            // The cast works because the service runs in the same process and onBind returns a
            // LocalBinder.
            binder = (LocalBinder) service;
            if (startOnConnect)
                binder.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // binder keeps its last value here; only onUnbind clears it.
            Log.d(TAG, "onServiceDisconnected()");
        }

    }

    public class LocalBinder extends Binder {

        public void start() {
            Log.d(TAG, "MyBinder.start()");
            startPolling();
        }

        public void stop() {
            Log.d(TAG, "MyBinder.stop()");
            stopPolling();
        }

    }

}
