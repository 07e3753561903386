/*
 * Single callback that receives a time value as a long.
 */
package com.talsaro.android.KidApp.interfaces;

public abstract interface ITimer
{
  public abstract void getTime(long time);
}
