/*
 * Callback contract taking a position with start-location array, plus animation array.
 */
package com.talsaro.android.KidApp.interfaces;

public abstract interface IAddSound
{
  public abstract void addSound(int position, int[] startLocation);
  
  public abstract void setAnim(int[] anims);
}
