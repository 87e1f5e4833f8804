/*
 * Runs work off the main thread and posts callbacks back to it. g queues a Runnable on a lazily
 * created Handler bound to the main looper. a(Runnable, boolean) runs a task on one of two fixed
 * pools of five threads when cHH is true, and otherwise on a new Thread. b is a small async task:
 * Su posts onPreExecute to the main thread, runs Se through a(..., false), then posts
 * onPostExecute with the result. a_2 adds a dialog step through f.c and f.b.
 */
package com.umeng.socialize.c;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.i.f;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a {

    /**
     * 支持用线程池，如果设置为true,会使用FixedThreadPool,fix:5
     */
    public static boolean cHH = false;
    private static ExecutorService cHJ = Executors.newFixedThreadPool(5);

    private static ExecutorService cHK = Executors.newFixedThreadPool(5);

    private static Handler cHI;

    public static void g(Runnable r) {
        // The handler is created on first use and bound to the main looper, so each posted
        // Runnable runs on the UI thread whatever thread calls g.
        if (cHI == null) {
            cHI = new Handler(Looper.getMainLooper());
        }
        cHI.post(r);
    }

    // alt 为 true 时使用第二个线程池
    public static void a(Runnable r, boolean alt) {
        // When cHH is false, neither pool is used and each call starts a fresh thread.
        if (cHH) {
            if (alt) {
                cHK.execute(r);
            } else {
                cHJ.execute(r);
            }
        } else {
            new Thread(r).start();
        }
    }

    /**
     * bDV starts as null and the constructor does not set it, so f.c and f.b receive whatever
     * dialog a subclass assigns.
     */
    public static abstract class a_2<T> extends b {

        Dialog bDV = null;

        public a_2(Context context){

        }
        @Override
        protected void onPostExecute(Object o){
            super.onPostExecute(o);
            f.b(bDV);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            f.c(bDV);
        }
    }

    public static abstract class b<Result> {
        protected Runnable cHL;

        protected abstract Result Se();

        protected void onPreExecute() {
        }

        protected void onPostExecute(Result result) {
        }

        public final b<Result> Su() {
            cHL = new Runnable() {
                @Override
                public void run() {
                    // Se runs on the worker thread, and its result is handed to onPostExecute
                    // through a second post to the main thread.
                    final Result result = Se();

                    g(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            };

            g(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });

            // alt is false here, so when pools are enabled tasks always go to cHJ and never to
            // cHK.
            a.a(cHL, false);
            return this;
        }

    }

}
