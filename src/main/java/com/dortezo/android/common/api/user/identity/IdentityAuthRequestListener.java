/*
 * Callback contract for an identity-auth request: progress values, then a parsed result on success
 * or on failure.
 */
package com.dortezo.android.common.api.user.identity;

public abstract interface IdentityAuthRequestListener
{
  public abstract void updateProgress(int progress);

  public abstract void onSuccess(IdentityAuthRequestResult result);

  public abstract void onFailed(IdentityAuthRequestResult result);
}
