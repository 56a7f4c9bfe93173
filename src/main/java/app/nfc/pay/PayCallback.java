/*
 * Receives the outcome of a payment, with one of the three methods called for each result that
 * AlipayPayTask handles.
 */
package app.nfc.pay;

public interface PayCallback {
    void onSuccess ();
    void onFailure ();
    void onCancel  ();
}
