package com.ixleria.core.application.api;

import com.ixleria.core.threads.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * Centralizes progress bar updates.
 */
public class Progress {

    /**
     * Holds WeakReferences so a registered bar can be garbage collected; cleared entries are
     * pruned by the setter runnables.
     */
    protected static List progressBars = new ArrayList();
    /**
     * The static values are the single source of state; addProgressBar copies min, max and value
     * into a new bar, but not the string.
     */
    protected static int min = 0;
    protected static int max = 0;
    protected static int value = 0;
    protected static String string = null;
    /**
     * One shared instance per setter; each reads the static field when it runs, not when it is
     * queued, so several quick updates can show only the latest value.
     */
    protected static Runnable maxSetter = new MaxSetter();
    protected static Runnable minSetter = new MinSetter();
    protected static Runnable valueSetter = new ValueSetter();
    protected static Runnable stringSetter = new StringSetter();

    /**
     * Adds a progress bar to the managed list.
     */
    public static void addProgressBar(JProgressBar pb) {
        pb.setMaximum(max);
        pb.setMinimum(min);
        pb.setValue(value);
        progressBars.add(new WeakReference(pb));
    }

    /**
     * Remove the specified progress bar from the managed list.
     */
    public static void removeProgressBar(JProgressBar pb) {
        for (int i=0; i < progressBars.size(); i++) {
            // A cleared reference yields null and never matches; only the first matching entry is
            // removed.
            if (pb.equals(((WeakReference)progressBars.get(i)).get())) {
                progressBars.remove(i); break;
            }
        }
    }

    /**
     * Execute in the event thread.
     */
    protected static void doIt(Runnable r) {
        // Off the event thread the update is queued and this returns at once; on it, the update
        // runs immediately.
        if (!ThreadManager.isEventThread()) {
            ThreadManager.invokeLater(r);
        }
        else {
            r.run();
        }
    }

    /**
     * Sets the progress bar string.
     */
    public static void setString(String str) {
        string = str;
        doIt(stringSetter);
    }
    
    /**
     * Set the maximum value of the progress bar.
     *
     * @param m the maximum value.
     */
    public static void setMaximum(int m) {
        max = m;
        doIt(maxSetter);
    }

    /**
     * Gets the maximum value of the progress bar.
     *
     * @return m the maximum value.
     */
    public static int getMaximum() {
        return max;
    }
    
    /** Set the minimum value of the progress bar. */
    public static void setMinimum(int m) {
        min = m;
        doIt(minSetter);
    }

    /**
     * Gets the value of the progress bar.
     */
    public static int getValue() {
        return value;
    }

    /**
     * Set the value of the progress bar.
     */
    public static void setValue(int v) {
        value = v;
        doIt(valueSetter);
    }
    
    /**
     * Increments the progress bar value.
     */
    public static void increment() {
        // Goes through setValue, so the new value is pushed to every bar; 4 becomes 5.
        setValue(value+1);
    }

    /**
     * Increments the progress bar value.
     */
    public static void increment(String msg) {
        increment();
        setString(msg);
    }
    
    /**
     * Sets the progess bar to it's minimum value.
     */
    public static void reset() { setValue(min); }

    static class StringSetter implements Runnable {
        public void run() {
            WeakReference wr = null;
            JProgressBar pb = null;
            for (int i=0; i < progressBars.size(); i++) {
                wr = ((WeakReference)progressBars.get(i));

                // After removing a cleared entry the index steps back so the element shifted into
                // this slot is not skipped.
                if ((pb=(JProgressBar)wr.get()) == null) {
                    progressBars.remove(i); i--;
                }
                else {
                    pb.setString(string);
                }
            }
        }
    }
    
    static class ValueSetter implements Runnable {
        public void run() {
            WeakReference wr = null;
            JProgressBar pb = null;
            for (int i=0; i < progressBars.size(); i++) {
                wr = ((WeakReference)progressBars.get(i));

                if ((pb=(JProgressBar)wr.get()) == null) {
                    progressBars.remove(i); i--;
                }
                else {
                    pb.setValue(value);
                }
            }
        }
    }

    static class MinSetter implements Runnable {
        public void run() {
            WeakReference wr = null;
            JProgressBar pb = null;
            for (int i=0; i < progressBars.size(); i++) {
                wr = ((WeakReference)progressBars.get(i));

                if ((pb=(JProgressBar)wr.get()) == null) {
                    progressBars.remove(i); i--;
                }
                else {
                    pb.setMinimum(min);
                }
            }
        }
    }

    static class MaxSetter implements Runnable {
        public void run() {
            WeakReference wr = null;
            JProgressBar pb = null;
            for (int i=0; i < progressBars.size(); i++) {
                wr = ((WeakReference)progressBars.get(i));

                if ((pb=(JProgressBar)wr.get()) == null) {
                    progressBars.remove(i); i--;
                }
                else {
                    pb.setMaximum(max);
                }
            }
        }
    }
}
