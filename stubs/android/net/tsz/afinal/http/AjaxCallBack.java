// Replacement for the afinal library's request callback; FinalHttp calls it on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	// Progress reports are not sent by this replacement (no caller uses them); kept for the callers' overrides.
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		return this;
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
