/*
 * Runs a listener's onRunInThread on a cached pool thread, then posts its return value to
 * onRunUiThread through HandlerUtil.runOnUiThread. SimpleRunOrUpdate supplies an empty UI callback
 * for callers that need only the background part.
 */
package com.brimefen.portal.lty.thread;

import com.brimefen.portal.lty.util.HandlerUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程帮助类，用于子线程与UI线程切换
 */
public class MultiThreadHelper {

    private final static ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * synchronized covers only the submit; the submitted tasks still run concurrently on the pool.
     */
    public synchronized static <T> void execute(RunOrUpdateListener<T> listener) {
        executorService.execute(new ChildThread<T>(listener));
    }

    /**
     * Although it extends Thread, it is only handed to the executor as a Runnable and is never
     * started itself.
     */
    private static class ChildThread<T> extends Thread {
        private RunOrUpdateListener<T> listener;

        public ChildThread(RunOrUpdateListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // If this throws, the task ends and the UI callback is never posted.
            final T obj = listener.onRunInThread();
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRunUiThread(obj);
                }
            });
        }
    }

    public interface RunOrUpdateListener<T> {

        T onRunInThread();

        void onRunUiThread(T t);
    }

    public abstract static class SimpleRunOrUpdate<T> implements RunOrUpdateListener<T> {

        public void onRunUiThread(T t) {

        }

    }

}
