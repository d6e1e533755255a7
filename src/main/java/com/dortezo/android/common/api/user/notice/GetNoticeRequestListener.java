/*
 * Callback contract for a notice query: progress values, then a parsed result on success or on
 * failure.
 */
package com.dortezo.android.common.api.user.notice;

public abstract interface GetNoticeRequestListener
{
  public abstract void updateProgress(int progress);

  public abstract void onSuccess(GetNoticeRequestResult result);

  public abstract void onFailed(GetNoticeRequestResult result);
}
