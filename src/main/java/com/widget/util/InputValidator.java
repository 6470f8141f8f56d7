package com.widget.util;

public final class InputValidator
{
  // -2: too short, -1: too long, 1: not only digits, 0: valid
  public static final int validatePin(String pin)
  {
    // Length is checked before content, so "12" gives -2 even though it is all digits, and a null
    // pin throws.
    if (pin.length() < 3)
    {
      return -2;
    }if (pin.length() > 8)
    {
      return -1;
    }if (!pin.matches("^[0-9]+$"))
    {
      return 1;
    }
    return 0;
  }
}
