/*
 * Generic bulk-selection contract over items of type T. It can select or deselect everything,
 * return a list of items for a selection flag, and refresh the data. A nested listener is told
 * whether all items are selected.
 */
package com.talsaro.android.KidApp.interfaces;

import java.util.List;

public abstract interface IMassEdit<T>
{
  public abstract void notifyDataChanged();
  
  public abstract List<T> massEditSelected(boolean selected);
  
  public abstract void setOnAllSelectedListener(IMassEdit.OnAllSelectedListener listener);
  
  public abstract void selectAll(boolean select);
  
  public static abstract interface OnAllSelectedListener
  {
    public abstract void OnAllSelected(boolean allSelected);
  }
}
