/*
 * Binds to a service of this app, found by the action a subclass supplies, and lets a caller
 * thread block until Android reports the connection. bind() starts the binding,
 * onServiceConnected() sets the connected flag and wakes waiters under the shared lock, and
 * unbind() releases the binding. waitForConnection() and awaitConnection() are the blocking side
 * that pairs with onServiceConnected().
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 绑定本应用内服务并等待连接的抽象基类
 * 
 * 
 */
public abstract class AbstractServiceProvider implements ServiceConnection {

    private static final String TAG = "AbsServiceProvider";

    /**
     * Default wait used by awaitConnection(), in milliseconds, so 5 seconds.
     */
    private final long timeoutMillis = 5000;

    /**
     * Set by onServiceConnected() and cleared on disconnect or unbind; volatile so callers can
     * test it without taking the lock.
     */
    private volatile boolean connected;

    /**
     * True from bind() until unbind(), and decides whether unbind() has anything to release.
     */
    private volatile boolean bound;

    private Context context;

    private final Lock lock = new ReentrantLock();
    private final Condition connectedCondition = lock.newCondition();

    public AbstractServiceProvider() {
    }

    public void bind(Context context) {
        if (connected) {
            return;
        }
        // Keeps the application context, so the binding and the later unbindService() do not
        // depend on the lifetime of the caller's context.
        this.context = context.getApplicationContext();

        Intent intent = new Intent();
        intent.setAction(getServiceAction());
        // Limiting the intent to this app's package means only this app's own service can answer
        // the action.
        intent.setPackage(context.getPackageName());

        this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    public void unbind() {
        // Unbinds whenever bind() has been called, whether or not a connection has been reported.
        if (bound) {
            context.unbindService(this);
            bound = false;
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 当前线程阻塞，直到connection创建或timeout
     * 
     * @param timeoutm 超时时间(ms)
     * @return true表示在timeout之前连接创建了,false表示连接未被创建
     */
    public boolean waitForConnection(long timeoutm) {
        // Remaining wait in nanoseconds. awaitNanos() returns what is left, so with 5000 ms and a
        // wakeup at 2000 ms about 3000 ms remain, and the loop rechecks connected after every
        // wakeup, including early or spurious ones.
        long timeout = TimeUnit.MILLISECONDS.toNanos(timeoutm);
        if (!connected) {
            try {
                lock.lock();
                while (!connected) {
                    if (timeout > 0) {
                        timeout = connectedCondition.awaitNanos(timeout);
                    } else {
                        return false;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait and is reported as not connected.
                return false;
            } finally {
                lock.unlock();
            }
        }

        return true;
    }

    /**
     * 当前线程阻塞5s，直到connection创建或timeout
     * 
     * @return true表示在timeout之前连接创建了,false表示连接未被创建
     */
    public boolean awaitConnection() {
        return waitForConnection(timeoutMillis);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Setting the flag and signalling under the same lock the waiters hold means no wakeup is
        // lost between a waiter's check and its await.
        lock.lock();
        try {
            connected = true;
            connectedCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }

    protected abstract String getServiceAction();
}
