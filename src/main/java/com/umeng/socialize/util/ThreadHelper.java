/*
 * Runs work off the main thread and posts results back to it. runOnMain posts to a main-looper
 * Handler created on first use. execute either starts a fresh thread or hands the task to one of
 * two fixed pools, depending on usePool. BaseTask chains these into an AsyncTask-like flow:
 * onPreExecute on the main thread, doInBackground on a worker, then onPostExecute back on the main
 * thread with the result. DialogTask adds showing and dismissing a dialog around that flow.
 */
package com.umeng.socialize.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.tools.DialogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单的线程池
 *
 */
public class ThreadHelper {

    private static Handler mainHandler;
    private static ExecutorService defaultPool = Executors.newFixedThreadPool(5);
    private static ExecutorService secondaryPool = Executors.newFixedThreadPool(5);
    /**
     * While false, every execute call starts a new Thread and both five-thread pools stay unused.
     */
    public static boolean usePool = false;

    public static void runOnMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public static void execute(Runnable runnable, boolean useSecondary) {
        if (usePool) {
            if (useSecondary) {
                secondaryPool.execute(runnable);
            } else {
                defaultPool.execute(runnable);
            }
        } else {
            new Thread(runnable).start();
        }

    }

    public static abstract class BaseTask<Result> {
        protected Runnable worker;

        /**
         * onPreExecute is only posted to the main thread and the worker starts right away, so
         * doInBackground can begin before onPreExecute has run. The result is handed to the main
         * thread through a second post, and each call replaces worker.
         */
        public final BaseTask<Result> execute() {
            worker = new Runnable() {
                @Override
                public void run() {
                    final Result result = doInBackground();
                    ThreadHelper.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            };

            ThreadHelper.runOnMain(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });

            // Always goes to the default pool, never the secondary one.
            ThreadHelper.execute(worker, false);

            return this;
        }

        protected abstract Result doInBackground();

        protected void onPreExecute() {

        }

        protected void onPostExecute(Result result) {

        }
    }

    /**
     * Extends the raw BaseTask, so onPostExecute receives an Object.
     */
    public static abstract class DialogTask<T> extends BaseTask {
        Dialog dialog = null;

        public DialogTask(Context context) {

        }

        @Override
        protected void onPostExecute(Object t ) {
            super.onPostExecute(t);
            DialogUtils.dismiss(dialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.show(dialog);
        }
    }

}
