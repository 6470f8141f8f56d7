/*
 * Receives a router response's raw HTTP status and body text.
 */
package com.widget.util.router;

public abstract interface ResponseCallback
{
  public abstract void onResponse(int paramInt, String paramString);
}
