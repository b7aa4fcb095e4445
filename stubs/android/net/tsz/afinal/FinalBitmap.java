// Replacement for the afinal library's image loader: downloads and decodes a picture off the main
// thread and sets it on the ImageView; an empty url or a failed download leaves the view as it is.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

	// The url each view waits for (touched on the main thread only), so a recycled list row shows its own picture.
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public static FinalBitmap create(Context context) {
		// A new loader each call, context unused; afinal's create returns one shared instance.
		return new FinalBitmap();
	}

	public void display(final ImageView view, final String url) {
		if (view == null || url == null || url.length() == 0) {
			return;
		}
		wanted.put(view, url);
		final Handler main = new Handler(Looper.getMainLooper());
		// No cache: each call downloads again, where afinal reuses bitmaps from memory and disk.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Bitmap bm = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					if (c.getResponseCode() / 100 == 2) {
						InputStream in = c.getInputStream();
						bm = BitmapFactory.decodeStream(in);
						in.close();
					}
					c.disconnect();
				} catch (Exception e) {
				}
				final Bitmap shown = bm;
				main.post(new Runnable() {
					public void run() {
						if (url.equals(wanted.get(view))) {
							wanted.remove(view);
							if (shown != null) {
								view.setImageBitmap(shown);
							}
						}
					}
				});
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
