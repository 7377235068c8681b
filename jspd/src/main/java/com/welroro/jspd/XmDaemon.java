/*
 * Base for background tasks: start runs the subclass's run() on a daemon thread in the root thread
 * group, named after the concrete class and set to the constructor's priority. waitForSignal,
 * signal and signalAll coordinate on this instance's monitor.
 */
package com.welroro.jspd;

/**
 * thread start and signal
 */
public abstract class XmDaemon implements Runnable {
    private int _priority;

    public XmDaemon(int priority) {
        _priority = priority;
    }

    public void start() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        try {
            // The loop climbs to the root group so the thread does not belong to the caller's
            // group; if the climb throws, the group reached so far is used.
            while(group.getParent() != null) {
                group = group.getParent();
            }
        } catch (Throwable t) {
        }
        Thread thrd = new Thread(group, this, getClass().getName());
        thrd.setDaemon(true);
        thrd.setPriority(_priority);
        thrd.start();
    }

    public synchronized void waitForSignal() {
        try {
            // There is no condition loop. The call returns on any notify, on an interrupt (which
            // is swallowed) or on a spurious wakeup, and a signal sent while no thread is waiting
            // is not remembered.
            wait();
        } catch (InterruptedException t) {
        }
    }

    public synchronized void signal() {
        notify();
    }

    public synchronized void signalAll() {
        notifyAll();
    }
}
