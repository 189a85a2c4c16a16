/*
 * Static network helpers: a connectivity check plus three HTTP GET helpers that build the same
 * request, a new DefaultHttpClient per call with 5-second connect and read timeouts. They differ
 * only in how a 200 response body is consumed: as a raw stream, a string, or a decoded Bitmap.
 * Non-200 statuses and exceptions are logged and give null, or an empty string for getHttpClient.
 */
package com.example.mywork.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/*
 * 说明：
 * 		提供与网络相关的一些工具方法
 * */
public class NetWorkUtil extends Activity {
	private static final String TAG = NetWorkUtil.class.getSimpleName();
	/*
	 * 说明：
	 * 		检测网络状态
	 * */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so both no network and an
		// unavailable one give false.
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {// 网络不可用
			return false;
		}
	}
	
	/* 通过GET方式获取响应数据流 */
	public static InputStream getStringFromUrl(String url) {
		// Stays null for any non-200 status or exception; the finally block uses that null to
		// decide whether to shut the client down.
		InputStream result = null;
		HttpGet request = new HttpGet(url); // 相应的url
		// 设置请求超时为5秒
		HttpParams httpParams = new BasicHttpParams();
		// Both limits are in milliseconds: 5000 ms to connect and 5000 ms of silence while
		// reading.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				result = httpEntity.getContent();
				Log.d(TAG, " " + result);
			} else {
				Log.d(TAG, "服务器响应异常！");
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage() + "");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage() + "");
			e.printStackTrace();
		} finally {
			// The stream returned on success is read through the connection, so only a failure closes it.
			if (result == null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	
	/* 通过get方式获取请求数据 */
	public static String getHttpClient(String url) {
		// An empty string is returned for failures too, so a caller cannot tell an empty body from
		// an error.
		String result = "";
		HttpGet httpGet = new HttpGet(url);
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
		HttpConnectionParams.setSoTimeout(mHttpParams, 5000);
		HttpClient httpClient = new DefaultHttpClient(mHttpParams);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// UTF-8 is used only when the response declares no charset of its own.
				result = EntityUtils.toString(entity,"utf-8");
			} else {
				Log.d(TAG, "服务器响应异常！");
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage() + "");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage() + "");
			e.printStackTrace();
		} finally {
			// Closes the connection, with any body left unread.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/* 根据图片的URL地址下载图片 */
	public static Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap result = null;
		HttpGet httpGet = new HttpGet(imageUrl);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// The body is decoded completely before the finally block shuts the connection;
				// undecodable data gives a null bitmap, which AsyncImageLoader handles like a
				// failed download.
				result = BitmapFactory.decodeStream(entity.getContent());
			} else {
				Log.d(TAG, "服务器响应异常！");
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage() + "");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage() + "");
			e.printStackTrace();
		} finally {
			// Closes the connection, with any body left unread.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
