/*
 * Callback contract that receives a download size as an int.
 */
package com.talsaro.android.KidApp.interfaces;

public abstract interface DownloadProgressListener
{
  public abstract void onDownloadSize(int size);
}
