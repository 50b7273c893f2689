// Stand-in for the AMap search SDK's place search (com.amap.api.services.poisearch). searchPOIAsyn asks the place
// service at the system property travel.server (default: the map vendor's web host) on a worker thread:
//   GET <server>/v3/place/text?keywords=..&city=..&page=..&offset=..
// which answers JSON {"pois":[{"name":"..","address":"..","location":"lng,lat"}]}; the listener hears the result
// on the main looper with code 1000, or no result with 1806 (connection failed) / 1801 (unreadable answer).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;
		private int pageNum = 0;
		private int pageSize = 20;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	/**
	 * The context is ignored and no API key is read or sent, whereas the AMap SDK needs a key,
	 * taken from the app manifest or set in code, for its searches.
	 */
	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				PoiResult result = null;
				int code;
				try {
					result = new PoiResult(query, search(query));
					code = 1000;
				} catch (IOException e) {
					code = 1806;
				} catch (JSONException | RuntimeException e) {
					code = 1801;
				}
				final PoiResult r = result;
				final int c = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(r, c);
						}
					}
				});
			}
		}.start();
	}

	static ArrayList<PoiItem> search(Query q) throws IOException, JSONException {
		String url = System.getProperty("travel.server", "http://restapi.amap.com") + "/v3/place/text?keywords="
				+ enc(q.keyword) + "&types=" + enc(q.category) + "&city=" + enc(q.city) + "&page=" + q.pageNum
				+ "&offset=" + q.pageSize;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			JSONArray pois = new JSONObject(out.toString("UTF-8")).optJSONArray("pois");
			ArrayList<PoiItem> items = new ArrayList<PoiItem>();
			for (int i = 0; pois != null && i < pois.length(); i++) {
				JSONObject p = pois.getJSONObject(i);
				String[] lngLat = p.getString("location").split(",");
				items.add(new PoiItem(p.optString("name"), p.has("address") ? p.getString("address") : null,
						new LatLonPoint(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]))));
			}
			return items;
		} finally {
			conn.disconnect();
		}
	}

	private static String enc(String s) throws IOException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}
}
