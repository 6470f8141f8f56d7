/*
 * Shows or hides the soft keyboard for one EditText through the system InputMethodManager.
 */
package com.widget.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtils
{
  public static void showKeyboard(EditText paramEditText, Context paramContext)
  {
    InputMethodManager localInputMethodManager = (InputMethodManager)paramContext.getSystemService("input_method");
    localInputMethodManager.showSoftInput(paramEditText, 2);
    // The flag values 2 are SHOW_FORCED and HIDE_NOT_ALWAYS; toggleSoftInput shows the keyboard
    // when it is hidden and hides it when it is shown.
    localInputMethodManager.toggleSoftInput(2, 2);
  }

  public static void hideKeyboard(EditText paramEditText, Context paramContext) {
    ((InputMethodManager)paramContext.getSystemService("input_method")).hideSoftInputFromWindow(paramEditText.getWindowToken(), 0);
  }
}
