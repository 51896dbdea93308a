/*
 * Declares an empty package-private class with no fields or methods.
 */
package ch.datatrans.payment.android;

class EmptyHolder {
}
