package ch.datatrans.payment;

/**
 * A change of a payment process's state, as the payment core reports it.
 */
public class ProcessStateChange {
}
