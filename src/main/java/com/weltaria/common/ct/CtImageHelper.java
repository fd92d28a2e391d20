package com.weltaria.common.ct;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * Images of the screens: res://drawable/NAME, asset://NAME, or http(s) URLs kept in a file cache
 * that downloadImgsToCache fills while a view's data is loading.
 */
public class CtImageHelper {

	static File cacheFile(String url) {
		File dir = new File(UserApp.curApp().getCacheDir(), "ct_img");
		// mkdirs runs on each call, so the cache folder exists even after the cache dir was
		// cleared.
		dir.mkdirs();
		return new File(dir, EncryptUtil.getMD5String(url));
	}

	static boolean isImageUrl(String text) {
		String s = text.toLowerCase();
		// The check ignores case; a URL with a query after the extension, such as a.png?x=1, is
		// not treated as an image.
		return (s.startsWith("http://") || s.startsWith("https://"))
				&& (s.endsWith(".png") || s.endsWith(".jpg") || s.endsWith(".jpeg") || s.endsWith(".gif") || s.endsWith(".webp"));
	}

	/**
	 * Downloads, on the calling thread, every image URL found in the data that is not cached yet.
	 */
	@SuppressWarnings("unchecked")
	public void downloadImgsToCache(Object data) {
		// Recurses through map values and collection items; non-image strings and other types are
		// skipped.
		if (data instanceof Map) {
			downloadImgsToCache(((Map<String, Object>) data).values());
		} else if (data instanceof Collection) {
			for (Object item : (Collection<Object>) data)
				downloadImgsToCache(item);
		} else if (data instanceof String && isImageUrl((String) data)) {
			download((String) data);
		}
	}

	static boolean download(String url) {
		File f = cacheFile(url);
		if (f.exists())
			return true;
		// Writing to a .tmp file and then renaming it means a partial download never looks cached.
		File tmp = new File(f.getPath() + ".tmp");
		try {
			InputStream is = new URL(url).openStream();
			FileOutputStream fos = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				fos.write(buf, 0, n);
			is.close();
			fos.close();
			return tmp.renameTo(f);
		} catch (Exception e) {
			// A failed download leaves no file, so a later call tries again.
			tmp.delete();
			return false;
		}
	}

	static Bitmap getBitmap(String url) {
		try {
			if (url.startsWith("asset://")) {
				InputStream is = UserApp.curApp().getAssets().open(url.substring("asset://".length()));
				Bitmap bmp = BitmapFactory.decodeStream(is);
				is.close();
				return bmp;
			}
			File f = cacheFile(url);
			// http(s) and other URLs come only from the cache; the result is null until the file
			// is downloaded, or when decoding fails.
			return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static void setImageDrawable(final ImageView iv, final String url) {
		loadImageUrlToView(null, iv, url);
	}

	/**
	 * An ImageView gets the image as its picture, any other view as its background; an image not
	 * cached yet is downloaded first and set on the main thread.
	 */
	public static void loadImageUrlToView(Activity act, final View view, final String url) {
		if (url == null || url.length() == 0)
			return;
		int resId = CtUrlHelper.getAndroidResourceIdOfURL(url);
		if (resId > 0) {
			if (view instanceof ImageView)
				((ImageView) view).setImageResource(resId);
			else
				view.setBackgroundResource(resId);
			return;
		}
		Bitmap bmp = getBitmap(url);
		// A non-image URL with no cached file shows nothing, since showBitmap ignores null.
		if (bmp != null || !isImageUrl(url)) {
			showBitmap(view, bmp);
			return;
		}
		UserApp.curApp().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				if (!download(url))
					return;
				// Views may only be changed on the main thread, so the result is posted there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showBitmap(view, getBitmap(url));
					}
				});
			}
		});
	}

	static void showBitmap(View view, Bitmap bmp) {
		if (bmp == null)
			return;
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bmp);
		else
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bmp));
	}
}
