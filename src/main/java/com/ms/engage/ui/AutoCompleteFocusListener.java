/*
 * On focus gain, calls the selector's updateOriginalList and then opens the field's suggestion
 * drop-down; on focus loss, clears the field's focus. Both the selector and the field are fixed at
 * construction.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Shows the suggestion drop-down while the field has focus.
 */
public final class AutoCompleteFocusListener implements View.OnFocusChangeListener
{
  public final TeamPeopleSelector selector;
  public final AutoCompleteTextView autoCompleteView;
  public AutoCompleteFocusListener(TeamPeopleSelector selector, AutoCompleteTextView autoCompleteView)
  {
    this.selector = selector;
    this.autoCompleteView = autoCompleteView;
  }

  @Override
  public final void onFocusChange(View v, boolean hasFocus)
  {
    if (hasFocus)
    {
      selector.updateOriginalList();
      autoCompleteView.showDropDown();
    }else
      autoCompleteView.clearFocus();
  }

}
