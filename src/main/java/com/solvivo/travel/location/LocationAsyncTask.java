/*
 * Finds the device's position in the background and hands it to a listener. The constructor runs
 * on the calling thread: it gets the location services and takes one snapshot of cell-tower and
 * Wi-Fi readings. doInBackground tries sources in order: a recent GPS fix, then the network
 * provider's last fix, then cell and Wi-Fi lookups. It then reverse-geocodes the result into a
 * city and province pair joined by "&". The begin and end callbacks wrap that work, and
 * getAddressDescription is a separate static HTTP reverse-geocode.
 */
package com.solvivo.travel.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.autonavi.mapapi.LocationManagerProxy;
import com.solvivo.app.net.http.HttpClientFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class LocationAsyncTask extends AsyncTask<Void, Void, LocationInfo> {

	public static final String GOOGLE_DITU_GEO_API_URL = "http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=";
	private ILocationListener listener=null;
	public LocationManager mLocationManager;
	public LocationManagerProxy locationManagerProxy;
	private Context _context;
	
	/**
	 * Both lists are filled once in the constructor, so doInBackground uses readings taken when
	 * the task was created, not when it runs.
	 */
	ArrayList<CellIdInfo> cellIds = new ArrayList<CellIdInfo>();
	ArrayList<WifiInfo> wifiInfos = new ArrayList<WifiInfo>();
	
	public LocationAsyncTask(ILocationListener listener,Context context) 
	{
		this.listener=listener;
		_context = context;
		mLocationManager=(LocationManager) _context
				.getSystemService(Context.LOCATION_SERVICE);
		locationManagerProxy=new LocationManagerProxy(_context,"YOUR_AUTONAVI_API_KEY");
		cellIds = new CellIdInfoManager().getCellIDInfo(_context);
		wifiInfos = new WifiInfoManager().getWifiInfo(_context);
	}


	@Override
	protected LocationInfo doInBackground(Void... params) {
		LocationInfo geoInfo=null;
		try 
		{
			Location myLocation = null;
			if(mLocationManager!=null)
			{
				// A GPS fix counts only if it is under 60,000 ms old; for example, a fix from 90
				// seconds ago fails and the network provider's fix is used instead, tagged "wifi".
				long agoTime = System.currentTimeMillis() - 60 * 1000;
				myLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (myLocation != null && myLocation.getTime() >= agoTime) {
					geoInfo=LocationUtils.getCorrectCoord(myLocation, "gps");
				} else {
					myLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(myLocation != null) {
						geoInfo=LocationUtils.getCorrectCoord(myLocation, "wifi");
					}
				}
			}
			if(geoInfo==null)
			{
				myLocation = LocationUtils.getLocByCellIdInfos(cellIds);
				// The direct cell lookup uses only the first entry, and only when it is GSM with a
				// non-null mnc; a non-numeric mnc throws, is caught below and leaves geoInfo null.
				if (myLocation == null && cellIds != null && cellIds.size() > 0 && "gsm".equals(cellIds.get(0).radioType) && cellIds.get(0).mnc != null) {
					geoInfo = LocationUtils.getLocationByCell(cellIds.get(0).cid, cellIds.get(0).lac, Integer.parseInt(cellIds.get(0).mnc));
					if (geoInfo!=null) {
						geoInfo.setLocationType("cell");
					}
		        }
		        // A successful cell lookup leaves myLocation null, so the Wi-Fi lookup still runs,
		        // and a Wi-Fi hit replaces that geoInfo with one tagged "cell".
		        if (myLocation == null) {
		        	myLocation = LocationUtils.getLocationByWifi(wifiInfos);
		        }
		        if (myLocation != null) {
		        	geoInfo = LocationUtils.getCorrectCoord(myLocation, "cell");
		        }
			 }
			if(geoInfo!=null)
			{
				String city = LocationUtils.geocodeAddr(Double.parseDouble(geoInfo.getLatitude()),Double.parseDouble(geoInfo.getLongitude()));
				// The first geocoder's answer is kept only if it contains "&"; otherwise
				// getLocationDesc is asked, using the raw Location's coordinates when there is
				// one.
				if(city == null || "".equals(city) || !city.contains("&"))
				{
					if(myLocation != null)
						city = LocationUtils.getLocationDesc(_context, myLocation.getLatitude()+"", myLocation.getLongitude()+"");
					else
						city = LocationUtils.getLocationDesc(_context, geoInfo.getLatitude(), geoInfo.getLongitude());
				}
				if(city != null)
				{
					String[] citys = city.split("&");
					// Only a two-part "city&province" string is used; the city is cut at its first
					// "市", and any other shape leaves city and description unset.
					if(citys != null && citys.length == 2)
					{
						int end = citys[0].indexOf("市");
						String scity = "";
						if(end == -1)
							scity = citys[0];
						else
							scity = citys[0].substring(0, end);
						String sproviceName   = citys[1];
						geoInfo.setCity(scity);
						geoInfo.setLocationDesc(sproviceName);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure returns whatever geoInfo was built so far, such as coordinates without a
			// city.
			ex.printStackTrace();
		}
		return geoInfo;
	}

	/**
	 * The service should reply with a one-line CSV of three fields. The address is returned only
	 * when the first field is "200", with its quotes stripped; any other reply returns the default
	 * message.
	 */
	public static String getAddressDescription(String latitude, String longtitude) {
		
		String addressString = "无法确定当前位置信息";
		try {
			HttpGet httpGET = new HttpGet(new StringBuilder(GOOGLE_DITU_GEO_API_URL).append(latitude).append(",") //纬度
					.append(longtitude).toString());
			HttpResponse httpResp = HttpClientFactory.getHttpClient().execute(httpGET);
			InputStream is = null;
			switch (httpResp.getStatusLine().getStatusCode()) {
			case 200:
				is = httpResp.getEntity().getContent();
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String addressInfo = bufReader.readLine();						
				String[] addressInfos = addressInfo.split(",");
				if(addressInfos!=null && addressInfos.length == 3)
				{
					if(!"200".equals(addressInfos[0]))
					{
						//请求出错   statusCode = 200 成功
						addressString = "无法确定当前位置信息";
					}else
						addressString = addressInfos[2].replace("\"", "");
				}
				is.close();
				break;

			default:
				break;
			}
			// The request is aborted on every status path before returning, so the connection is
			// released.
			httpGET.abort();
			return addressString;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return addressString; 
	}

	
	
	
	/**
	 * Runs on the UI thread before doInBackground, and a null listener is skipped.
	 */
	@Override
	protected void onPreExecute() {
		if(listener!=null)
		listener.onLocationBegin();
		
	}


	@Override
	protected void onPostExecute(LocationInfo result) {
		if(listener!=null)
		listener.onLocationEnd(result);
	}
	public interface ILocationListener
	{
		public void onLocationBegin();
		public void onLocationEnd(LocationInfo result);
	}
	
}
