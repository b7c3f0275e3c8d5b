/*
 * Callback pair: onResponse receives an untyped result, onFailure the Throwable.
 */
package com.altevik.core.ifaces;

public interface OnResponseListener {

    void onResponse(Object result);

    void onFailure(Throwable t);

}
