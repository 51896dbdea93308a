/*
 * Holds a single static switch whose one value applies across the whole process.
 */
package ch.datatrans.payment;

/**
 * Payment method settings; b switches the network tasks to their short form (see BaseTask.controlFlag).
 */
public class PaymentMethod {
	public static boolean b;
}
