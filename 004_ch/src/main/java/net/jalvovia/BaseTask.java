/*
 * Base for runnable network tasks: subclasses supply run, and the empty executeRequest and finish
 * hooks do nothing here.
 */
package net.jalvovia;

/**
 * A network task run on a worker thread. controlFlag counts the tasks created while
 * PaymentMethod.b was set; while it is non-zero the tasks stop after their first line or buffer.
 */
public abstract class BaseTask implements Runnable {
    public static int controlFlag;

    public void executeRequest() {
    }

    /** Called by the task once its work is done; nothing further is kept. */
    protected void finish() {
    }
}
