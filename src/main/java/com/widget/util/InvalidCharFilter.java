/*
 * Removes any character listed in illegalChars from an EditText as text is entered, working as
 * that field's TextWatcher. beforeTextChanged records the text before each change,
 * afterTextChanged rebuilds it without those characters and writes it back, and onTextChanged
 * keeps the cursor at the end.
 */
package com.widget.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class InvalidCharFilter
  implements TextWatcher
{
  String illegalChars = "/\\:*?<>|\"\n\t";
  private String lastText;
  private EditText editText = null;

  public InvalidCharFilter(EditText paramEditText)
  {
    this.editText = paramEditText;
  }
  @Override
  public final void afterTextChanged(Editable paramEditable) {
    String str = paramEditable.toString();
    // The setText below re-enters this watcher. The nested calls stop once the incoming text
    // equals the last recorded text.
    if (str.equals(this.lastText))
      return;
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < str.length(); i++)
    {
      if (this.illegalChars.indexOf(str.charAt(i)) >= 0)
        continue;
      localStringBuffer.append(str.charAt(i));
    }

    this.lastText = localStringBuffer.toString();
    this.editText.setText(this.lastText);
  }
  @Override
  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    this.lastText = paramCharSequence.toString();
  }
  @Override
  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    this.editText.setSelection(paramCharSequence.length());
  }
}
