package com.solvivo.util.img;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.NetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.conn.ConnectionPoolTimeoutException;

public class DrawableCacheManager {
	/**
	 * Display modes for DownloadDrawableTask: NORMAL sets the image, ROUNDED sets a bitmap with
	 * rounded corners, BACKGROUND sets the view background.
	 */
	public static final int NORMAL = 1;
	public static final int ROUNDED = 2;
	public static final int BACKGROUND = 3;
	private static DrawableCacheManager instance;
	/**
	 * Upper bound on entries in the memory map, so the put that would make a 41st entry evicts the
	 * entry used least recently.
	 */
	private static final int HARD_CACHE_CAPACITY = 40;
	private static final int DELAY_BEFORE_PURGE = 60 * 1000; // in milliseconds

	// Hard cache, with a fixed maximum capacity and a life duration
	private Map<String, Drawable> map = new LinkedHashMap<String, Drawable>(20, 0.75f, true) {
		private static final long serialVersionUID = 7471083952695187857L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
			// LinkedHashMap calls this after each put, and because the map is access-ordered the
			// eldest entry is the one read or written longest ago.
			if (size() > HARD_CACHE_CAPACITY) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that first
	 * calls getInstance, and the purger runs on that thread.
	 */
	private final Handler purgeHandler = new Handler();

	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	public static DrawableCacheManager getInstance() {
		if (instance == null)
			instance = new DrawableCacheManager();
		return instance;
	}

	private DrawableCacheManager() {

	}

	/**
	 * Removing before posting keeps at most one purge pending, so the map is cleared only 60
	 * seconds after the latest set* call.
	 */
	private void resetPurgeTimer() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	public void setImageViewDrawable(ImageView view, String url, View bgView) {
		// Passes -1000, the sentinel for no placeholder resource, so only the URL is loaded;
		// bgView, when given, is set to black.
		setImageViewDrawable(view, url, -1000, bgView);
	}

	/**
	 * Shows resid as a placeholder, then either rounds a cached drawable with radius 6.0f or
	 * starts a ROUNDED download; any exception is swallowed.
	 */
	public void setImageViewRoundedDrawable(ImageView view, String url, int resid) {
		try {
			resetPurgeTimer();
			if (resid != -1000)
				view.setImageResource(resid);
			if (url != null && url.startsWith("http://")) {
				Drawable drawable = getDrawable(url);
				if (drawable != null) {
					Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
					bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 6.0f);
					view.setImageBitmap(bitmap);
				} else {
					// On a miss the download applies the image later; if it fails, the view keeps
					// its placeholder.
					new DownloadDrawableTask(view, ROUNDED).execute(url);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setImageViewRoundedDrawable(ImageView view, String url) {
		setImageViewRoundedDrawable(view, url, -1000);
	}

	public void setImageSwitcherDrawable(ImageSwitcher view, String url, int resid) {
		try {
			resetPurgeTimer();
			if (resid != -1000)
				view.setImageResource(resid);
			if (url != null && url.startsWith("http://")) {
				Drawable drawable = getDrawable(url);
				if (drawable != null)
					view.setImageDrawable(drawable);
				else {
					new DownloadDrawableTask(view).execute(url);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setImageViewDrawable(ImageView view, String url, int resid) {
		setImageViewDrawable(view, url, resid, null);
	}

	public void setImageViewBgDrawable(ImageView view, String url) {
		setImageViewBgDrawable(view, url, -1000);
	}

	/**
	 * Same flow as the image setters, but both the placeholder and the result go to the view's
	 * background.
	 */
	public void setImageViewBgDrawable(ImageView view, String url, int resid) {
		try {
			resetPurgeTimer();
			if (resid != -1000)
				view.setBackgroundResource(resid);
			if (url != null && url.startsWith("http://")) {
				Drawable drawable = getDrawable(url);
				if (drawable != null)
					view.setBackgroundDrawable(drawable);
				else {
					new DownloadDrawableTask(view, BACKGROUND).execute(url);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setImageViewDrawable(ImageView view, String url, int resid, View bgview) {
		try {
			resetPurgeTimer();
			if (bgview != null)
				bgview.setBackgroundResource(android.R.color.black);
			if (resid != -1000)
				view.setImageResource(resid);
			if (url != null && url.startsWith("http://")) {
				Drawable drawable = getDrawable(url);
				if (drawable != null)
					view.setImageDrawable(drawable);
				else {
					new DownloadDrawableTask(view).execute(url);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setImageSwitcherDrawable(ImageSwitcher view, String url) {
		setImageSwitcherDrawable(view, url, -1000);
	}

	public void setImageViewDrawable(ImageView view, String url) {
		setImageViewDrawable(view, url, -1000, null);
	}

	/**
	 * Returns the memory entry if present, otherwise decodes the URL's SD file and caches it,
	 * otherwise null; it never starts a download.
	 */
	public Drawable getDrawable(String url) {
		Drawable drawable = null;
		if (url != null && url.startsWith("http://")) {
			synchronized (map) {
				if (map != null && map.containsKey(url)) {
					drawable = map.get(url);
					map.remove(url);
					map.put(url, drawable);
				}
			}

			if (drawable == null) {
				if (FileManager.checkSDCardRead()) {
					// For example, the name is TravelApplication.PATH followed by a possibly
					// negative integer; put and the download task write to this same path.
					String path = new StringBuilder().append(TravelApplication.PATH).append(url.hashCode()).toString();
					if (FileManager.checkSDCardFile(path)) {
						drawable = Drawable.createFromPath(path);
						if (drawable != null) {
							put(drawable, url);
							return drawable;
						}
					}
				}
				drawable = null;
			}
		}
		return drawable;
	}

	/**
	 * Copies the stream to the SD file if the card is writable and checkSDCardCapacity(500)
	 * passes and decodes from that file, otherwise decodes the stream, then caches the drawable.
	 * Any failure is printed and rethrown wrapped in a new Exception.
	 */
	public void put(InputStream in, String url) throws Exception {
		try {
			if (in != null && url != null && !"".equals(url)) {
				Drawable drawable = null;

				if (FileManager.checkSDCardWriter() && FileManager.checkSDCardCapacity(500)) {
					File file = new File(new StringBuilder().append(TravelApplication.PATH).append(url.hashCode())
							.toString());
					// An existing non-empty file is not rewritten, so drawable stays null and the
					// stream is decoded instead.
					if (file != null && file.length() <= 0) {
						if (!file.getParentFile().exists())
							file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						try {
							int count = -1;
							byte[] buffer = new byte[1024];
							while ((count = in.read(buffer)) != -1) {
								fos.write(buffer, 0, count);
							}
							fos.flush();
						} finally {
							fos.close();
						}
						in.close();
						drawable = Drawable.createFromPath(file.getAbsolutePath());
					}
				}
				if (drawable == null)
					drawable = Drawable.createFromStream(in, null);
				put(drawable, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}
	}

	public void put(Drawable drawable, String url) {
		synchronized (map) {
			map.put(url, drawable);
		}
	}

	/**
	 * Clears memory only; SD files stay, so getDrawable can reload them later.
	 */
	public void clearCache() {
		synchronized (map) {
			map.clear();
		}
		System.gc();
	}

	/**
	 * Holds either an ImageView or an ImageSwitcher, set by its constructor, plus a display mode
	 * that defaults to NORMAL.
	 */
	private final class DownloadDrawableTask extends AsyncTask<String, Void, Drawable> {
		private ImageView iv;
		private ImageSwitcher is;
		private int check = NORMAL;

		public DownloadDrawableTask(ImageSwitcher is) {
			this.is = is;
		}

		public DownloadDrawableTask(ImageView iv) {
			this.iv = iv;
		}

		public DownloadDrawableTask(ImageView iv, int check) {
			this.iv = iv;
			this.check = check;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			Drawable drawable = null;
			InputStream in = null;
			try {
				String url = params[0];
				in = NetManager.handleGetRequest(url);
				// A null stream from NetManager.handleGetRequest leaves the result null, and
				// nothing is cached.
				if (in != null) {

					File file = new File(new StringBuilder().append(TravelApplication.PATH).append(url.hashCode())
							.toString());
					// Writes the SD file only when the card is writable, checkSDCardCapacity(500)
					// passes and the file is empty or absent; otherwise it decodes straight from
					// the network stream.
					if (FileManager.checkSDCardWriter() && FileManager.checkSDCardCapacity(500) && file != null
							&& file.length() <= 0) {
						if (!file.getParentFile().exists())
							file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						// If copying throws, the partial file is deleted, so the length check lets
						// a later download write it again and getDrawable does not find a
						// truncated file.
						boolean written = false;
						try {
							int count = -1;
							byte[] buffer = new byte[1024];
							while ((count = in.read(buffer)) != -1) {
								fos.write(buffer, 0, count);
							}
							fos.flush();
							written = true;
						} finally {
							fos.close();
							if (!written)
								file.delete();
						}
						in.close();
						drawable = Drawable.createFromPath(file.getAbsolutePath());
					}

					if (drawable == null)
						drawable = Drawable.createFromStream(in, null);
					// Only drawables that decoded go into the memory map, and put takes the map's
					// lock because this code runs off the UI thread.
					if (drawable != null)
						put(drawable, url);
				}
			} catch (ConnectionPoolTimeoutException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				switch (check) {
				case NORMAL:
					if (iv != null) {
						iv.setImageDrawable(result);
					} else if (is != null) {
						is.setImageDrawable(result);
					}
					break;
				case ROUNDED:
					if (iv != null) {
						Bitmap bitmap = ImageUtil.drawableToBitmap(result);
						// ROUNDED mode converts the drawable to a bitmap and rounds its corners
						// with radius 6.0f; the setters give an ImageSwitcher target only NORMAL
						// mode.
						bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 6.0f);
						iv.setImageBitmap(bitmap);
					} else if (is != null) {
						is.setImageDrawable(result);
					}
					break;
				case BACKGROUND:
					if (iv != null) {
						iv.setBackgroundDrawable(result);
					} else if (is != null) {
						is.setBackgroundDrawable(result);
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
