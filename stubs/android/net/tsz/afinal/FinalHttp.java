// Replacement for the afinal library's HTTP client: a form-encoded UTF-8 POST over HttpURLConnection
// on a background thread, answered on the main thread (onSuccess(body) for 2xx, else onFailure).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	@SuppressWarnings("unchecked")
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// One new daemon thread per request and a single attempt, where afinal runs requests on
		// its thread pool and retries failed ones.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Runnable answer;
				try {
					byte[] form = (params == null ? "" : params.toString()).getBytes("UTF-8");
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					c.setFixedLengthStreamingMode(form.length);
					OutputStream out = c.getOutputStream();
					out.write(form);
					out.close();
					final int code = c.getResponseCode();
					if (code >= 200 && code < 300) {
						final String body = read(c.getInputStream());
						answer = new Runnable() {
							public void run() {
								callBack.onSuccess((T) body);
							}
						};
					} else {
						final String msg = c.getResponseMessage();
						answer = new Runnable() {
							public void run() {
								callBack.onFailure(null, code, msg);
							}
						};
					}
					c.disconnect();
				} catch (final Exception e) {
					answer = new Runnable() {
						public void run() {
							callBack.onFailure(e, -1, e.toString());
						}
					};
				}
				if (callBack != null) {
					main.post(answer);
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
