/*
 * Runs numbered background jobs for the activity using an inner AsyncTask that reads the outer
 * activity's flags and calls its overridable hooks directly. executeAsyncTask builds and starts a
 * task and keeps it in a list. The task shows a progress dialog before running and calls
 * doInBackgroundTask on the worker thread. Back on the main thread it closes the dialog and
 * delivers the result or the error. onDestroy closes the dialog and cancels each unfinished task
 * in the list.
 */
package com.talvalio.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 异步请求的Activity
 *
 */
public abstract class BaseFragmentActivityAsync extends BaseFragmentActivity {


    /**
     * Read by each task in its onPreExecute, so a change applies to tasks that have not yet
     * started.
     */
    protected boolean isProgressBarShowable = true;
    protected boolean isOperableWhenInBackground = true;

    private List<BaseAsyncTask> asyncTasks = new ArrayList<BaseAsyncTask>();

    protected BaseAsyncTask executeAsyncTask(int asyncid, Object... params) {
        return executeAsyncTask(true, asyncid, params);
    }

    @SuppressLint("NewApi")
    protected BaseAsyncTask executeAsyncTask(boolean shouldInterruptIfRunning, int asyncid, Object... params) {
        return executeAsyncTask(AsyncTask.THREAD_POOL_EXECUTOR, shouldInterruptIfRunning, asyncid, params);
    }

    @SuppressLint("NewApi")
    protected BaseAsyncTask executeAsyncTask(Executor executor, boolean shouldInterruptIfRunning, int asyncid, Object... params) {
        BaseAsyncTask task = new BaseAsyncTask();
        task.setAsyncid(asyncid);
        task.setShouldInterruptIfRunning(shouldInterruptIfRunning);
        // A null executor or an API level below 11 falls back to execute().
        if (executor == null || Build.VERSION.SDK_INT < 11) {
            task.execute(params);
        } else {
            task.executeOnExecutor(executor, params);
        }
        asyncTasks.add(task);
        return task;
    }


    protected void onPostExecuteTaskError(int asyncid, Exception e) {
        if (e != null) {
            ToastUtil.toastFree(e.getMessage());
            LogUtils.e(getClass().getSimpleName(), e);
        }
    }

    /**
     * onDestroy时取消所有未完成的异步任务
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        List<BaseAsyncTask> asyncTasks = this.asyncTasks;
        if (asyncTasks != null) {
            for (BaseAsyncTask asyncTask : asyncTasks) {
                if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // Closed here because a cancelled task does not reach onPostExecute, where the
                    // dialog is normally closed.
                    ProgressDialogManager.closedPdIfExsisted(asyncTask.pd);
                    if (!asyncTask.cancel(asyncTask.isShouldInterruptIfRunning())) {
                        LogUtils.e(getClass().getSimpleName(),
                                "TASK:" + asyncTask.asyncid
                                        + " could not be cancelled, typically because it has already completed normally");
                    }
                }
            }
        }
    }

    protected Object doInBackgroundTask(int asyncid, Object[] params) throws NormalException {
        return null;
    }

    protected void onPostExecuteTask(int asyncid, Object result) throws NormalException {
    }

    public class BaseAsyncTask extends AsyncTask<Object, Void, Object> {

        /**
         * Set only in onPreExecute; stays null when isProgressBarShowable is false.
         */
        private CxyProgressDialog pd = null;
        /**
         * Stays -1 until setAsyncid is called, and is passed to every hook so handlers can tell
         * jobs apart.
         */
        private int asyncid = -1;
        private boolean isShouldInterruptIfRunning = true;


        protected BaseAsyncTask() {
        }

        public void setShouldInterruptIfRunning(boolean isShouldInterruptIfRunning) {
            this.isShouldInterruptIfRunning = isShouldInterruptIfRunning;
        }

        public boolean isShouldInterruptIfRunning() {
            return isShouldInterruptIfRunning;
        }

        public void setAsyncid(int asyncid) {
            this.asyncid = asyncid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isProgressBarShowable) {
                pd = ProgressDialogManager.show(BaseFragmentActivityAsync.this, isOperableWhenInBackground);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Any exception becomes the return value, because doInBackground cannot throw checked
            // exceptions; onPostExecute tells it apart by type.
            try {
                return doInBackgroundTask(asyncid, params);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            ProgressDialogManager.closedPdIfExsisted(pd);

            // Any Exception result is treated as an error, including one that doInBackgroundTask
            // returned rather than threw.
            if (result instanceof Exception) {
                onPostExecuteTaskError(asyncid, (Exception) result);
            } else {
                try {
                    // An exception thrown by the success handler is also routed to
                    // onPostExecuteTaskError.
                    onPostExecuteTask(asyncid, result);
                } catch (Exception e) {
                    onPostExecuteTaskError(asyncid, e);
                }
            }
        }
    }
}
