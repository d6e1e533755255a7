/*
 * Base class for background tasks that show a non-cancelable progress dialog while they run and
 * then hand a TaskResult to a listener. Subclasses fill a TaskResult in doInBackground.
 * onPreExecute shows the dialog only for an Activity context that is not finishing. onPostExecute
 * dismisses the dialog, then calls onSuccess when the result reports success and onFailed
 * otherwise. Call setShowProgressDialog before execute, because onPreExecute reads it.
 */
package com.telderex.android.normal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台任务基类：执行期间显示进度框(可关闭)，结束后按结果回调 onSuccess 或 onFailed。
 */
public abstract class BlockingUiAsyncTask<P, R> extends AsyncTask<P, Void, BlockingUiAsyncTask.TaskResult<R>> {

	protected Context context;
	private OnTaskCompleteListener<R> listener;
	/**
	 * Defaults to true. Even when it is true, a non-Activity context gets no dialog.
	 */
	private boolean showProgressDialog = true;
	private ProgressDialog progressDialog;

	public BlockingUiAsyncTask(Context context, OnTaskCompleteListener<R> listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	@Override
	protected abstract TaskResult<R> doInBackground(P... params);

	@Override
	protected void onPreExecute() {
		// 只有界面才能显示进度框，服务中启动的任务不显示
		if (showProgressDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = ProgressDialog.show(context, null, "加载中...", true, false);
		}
	}

	@Override
	protected void onPostExecute(TaskResult<R> result) {
		// progressDialog stays null when onPreExecute skipped the dialog, so this check also
		// covers tasks run without a dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (listener == null) {
			return;
		}
		if (result != null && result.isSuccess()) {
			listener.onSuccess(result);
		} else {
			// A null result is replaced by a default TaskResult, so onFailed always receives an
			// object with success false and message null.
			listener.onFailed(result != null ? result : new TaskResult<R>());
		}
	}

	public static class TaskResult<T> {
		private boolean success;
		private String message;
		private T result;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public T getResult() {
			return result;
		}

		public void setResult(T result) {
			this.result = result;
		}
	}

	public interface OnTaskCompleteListener<T> {
		void onSuccess(TaskResult<T> result);

		void onFailed(TaskResult<T> result);
	}
}
