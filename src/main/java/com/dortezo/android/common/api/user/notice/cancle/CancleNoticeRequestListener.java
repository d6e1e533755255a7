/*
 * Callback contract for a notice-cancel request: progress values, then a parsed result on success
 * or on failure.
 */
package com.dortezo.android.common.api.user.notice.cancle;

public abstract interface CancleNoticeRequestListener
{
  public abstract void updateProgress(int progress);

  public abstract void onSuccess(CancleNoticeRequestResult result);

  public abstract void onFailed(CancleNoticeRequestResult result);
}
