/*
 * Callback that receives a payment's outcome: a success flag plus an error message.
 */
package com.drarinor.paymodule.interfaces;

public interface PayListener {

    public void callback(boolean success, String payErrorMsg);
}
