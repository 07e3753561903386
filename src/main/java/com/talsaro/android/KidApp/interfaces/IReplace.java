/*
 * Navigation contract that swaps in a support Fragment, optionally with a Bundle of arguments,
 * plus separate play and bottom-update actions.
 */
package com.talsaro.android.KidApp.interfaces;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract interface IReplace
{
  public abstract void play();
  
  public abstract void replace(Fragment fragment);
  
  public abstract void replaceWithParams(Fragment fragment, Bundle bundle);
  
  public abstract void replaceWithParamsClasses(Fragment fragment);
  
  public abstract void updateBottom();
}
