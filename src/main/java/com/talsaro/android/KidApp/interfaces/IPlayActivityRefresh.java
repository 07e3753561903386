/*
 * Single-method callback that a caller invokes to trigger a refresh.
 */
package com.talsaro.android.KidApp.interfaces;

public abstract interface IPlayActivityRefresh
{
  public abstract void iRefresh();
}
