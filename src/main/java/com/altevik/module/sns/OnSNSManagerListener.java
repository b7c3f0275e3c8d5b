/*
 * Callback pair that reports a social sign-in result object or a failure.
 */
package com.altevik.module.sns;

public interface OnSNSManagerListener {
 public void onSuccess(Object object);
 public void onFailler();

}
