/*
 * Callback pair receiving an arbitrary message object or a switch index.
 */
package com.talsaro.android.KidApp.interfaces;

public abstract interface ISwitch
{
  public abstract void onMessage(Object message);
  
  public abstract void onSwitch(int index);
}
