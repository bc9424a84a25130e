/*
 * Process-wide object shared by activities and services. It loads service settings into static
 * fields at start-up and keeps strings and the member record in a private preferences file. It
 * also sends HTTP POST requests whose JSON replies come back as DataInfo. DEV_KEY, SERVICE_HOST
 * and dbHandler are only set once onCreate has run. Device identity comes from the phone number
 * plus a SIM operator code, or from ANDROID_ID when no number can be read. Both POST methods are
 * synchronized on this instance, so requests from different threads run one at a time.
 */
package com.telvomex.mtplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.sqlite.DatabaseHandler;
import com.telvomex.mtplayer.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MetubeApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * DEV_KEY and SERVICE_HOST are static so any class can read them, but both stay null until
	 * onCreate fills them from string resources.
	 */
	public static String DEV_KEY ; //서비스 키입니다.
	public static String SERVICE_HOST ;
	private HttpClient httpClient = null;
	public static final String PREFS_NAME = "MetubePrefsFile";
	public DataInfo config = new DataInfo();
	public DatabaseHandler dbHandler;
	private SharedPreferences prefs;
	/**
	 * Starts empty and becomes the device id in onCreate; setUserId can overwrite it, and
	 * getUserId_2 reads it.
	 */
	private String userId = "";

	public boolean isMove = false;
	
	public Location location;
	
	public String getNation() {
		return getApplicationContext().getResources().getConfiguration().locale.getCountry();
	}

	public String getLanguage() {
		return getApplicationContext().getResources().getConfiguration().locale.getLanguage();
	}

	public String getCountry() {
		return getApplicationContext().getResources().getConfiguration().locale.getCountry();
	}

	public String getDevId() {
		String telnum = getTelNumber();

		// A null number, which comes from any failure in getTelNumber, falls back to the
		// ANDROID_ID setting.
		if(telnum == null){
			return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}else{
			// 전화번호를 62진수로 변환한 뒤 이동통신사 코드를 붙입니다.
			telnum = Util.getdecTo62(telnum);
			return telnum+Util.getHpCorpCordSim(getSimOperator());
		}
		
		
	}
	
	/**
	 * Returns null when there is no telephony service or the lookup throws.
	 */
	public String getSimOperator() {
		try{
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null){
				return tm.getSimOperator();
			}else
				return null;
		}catch(Exception e){
			return null;
		}
	}
	
	
	public String getTelNumber() {
		
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String phone = null;
			if (tm != null) {
				// 휴대전화 번호
				phone = tm.getLine1Number();
				// A number starting with "01" is returned as is; otherwise the first three
				// characters are replaced by "0", so "+821012345678" becomes "01012345678". A null
				// or too-short number throws here and ends in null.
				if(phone.substring(0,2).equals("01") ) return phone;
				else return "0" + phone.substring(3);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public HttpClient getHttpClient() {
			return new DefaultHttpClient();
	}

	public synchronized DataInfo doPostJson(String url, DataInfo data) {
		
		HttpClient httpclient = getHttpClient();
			
		try {
			
			HttpParams httpParams = httpclient.getParams();
			// Connecting and waiting for data each give up after 5000 ms; the timeout exception is
			// caught below and the method returns null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
	        HttpConnectionParams.setSoTimeout(httpParams, 5000);
	        
	        
	        
	        String contents = data.toJSONString();
	        StringEntity jsonEntity = new StringEntity(contents, "UTF-8");
			jsonEntity.setContentType("application/json");

			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "application/json");
	        httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Cache-Control","no-cache, no-store, must-revalidate"); // HTTP 1.1
	        httpPost.setHeader("Pragma","no-cache"); // HTTP 1.0
	        httpPost.setHeader("Expires","0");
	        httpPost.setEntity(jsonEntity);
	        
	        HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// A reply with no body, a body that is not a JSON object, or any network error all end
			// in null, so callers must check for it.
			if (entity != null) {
				return new DataInfo(new JSONObject(EntityUtils.toString(entity)));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}
	
	public synchronized DataInfo doPost(String url, Map data) {
		
		
		System.out.println(url);
		String result = "";
		
		HttpClient httpclient = getHttpClient();
			
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (data != null) {
				// Each map entry becomes one form field. A null value is sent as an empty string,
				// and a null map sends an empty form.
				Iterator<String> it = data.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
	
					Object value = data.get(key);
					
					String valueStr = "";
					if (value == null) {
						valueStr = "";
					} else {
						valueStr = value.toString();
					}
					nameValuePairs.add(new BasicNameValuePair(key, valueStr));
					
				}
			}
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
	        HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpPost httppost = new HttpPost(url);
			
			// Fields are URL-encoded as UTF-8, e.g. key "q" with value "a b" is sent as q=a+b.
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			httppost.setEntity(entityRequest);
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entityResponse = response.getEntity();

			InputStream is = entityResponse.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are rejoined with "\n" before parsing, and the raw text is printed if it does
			// not parse as a JSON object.
			while ((line = reader.readLine()) != null) {
			    sb.append(line ).append("\n");
			}
			is.close();
			
			result = sb.toString();
			
			return new DataInfo(new JSONObject(result));
		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception ex) {
			System.out.println(result);
			ex.printStackTrace();
		}
		return null;

	}

	public boolean isLogin() {
		// Logged in means a member record is stored and parses as JSON.
		return getMemberInfo() != null;
	}

	public String getData(String key) {
		return getData(key, "");
	}

	public String getData(String key, String defaultVal) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultVal);
	}

	public void clearData() {
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public void saveData(String key, String value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);

		// Commit the edits!
		editor.commit();
	}

	public String getUserId_2(){
		return userId;
	}
	public void setUserId(String id){
		userId = id;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		
	}
	
	/**
	 * Posts request to the log_write URL on a background thread. The DataInfo is passed as
	 * doPost's Map argument, and the reply is discarded.
	 */
	public void log(DataInfo request){
		new AsyncTask<DataInfo, Void, DataInfo>() {

			@Override
			protected DataInfo doInBackground(DataInfo... params) {
				return doPost( Util.getBaseUrl("log_write") ,params[0]);
			}

			@Override
			protected void onPostExecute(DataInfo result) {
			}
			
		}.execute(request);	
	}
	
	public DataInfo getUserLocalInfo(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		DataInfo jo = new DataInfo();
		
		// Unsaved keys fall back to defaults: ukey to the device id, member_fg to "N", birth_yr to
		// "1980", region to "etc", and date_fg, invite_fg and exec_fg to "Y".
		String ukey = settings.getString("ukey", MetubeApplication.this.getDevId());
		String eval_avg = settings.getString("eval_avg","0");
		String date_fg = settings.getString("date_fg","Y");
		String invite_fg = settings.getString("invite_fg","Y");
		String exec_fg = settings.getString("exec_fg","Y");
		String loc_fg = settings.getString("loc_fg","Y");
		String member_fg = settings.getString("member_fg","N");
		String alias = settings.getString("alias","");
		String pf_img = "";
		String region = settings.getString("region","etc");
		String birth_yr = settings.getString("birth_yr","1980");
		String gender = settings.getString("gender","1");
		
		
		jo.set("alias", alias);
		jo.set("pf_img", pf_img);
		jo.set("birth_yr", birth_yr);
		jo.set("gender", gender);
		jo.set("region", region);
		jo.set("member_fg", member_fg);
		jo.set("ukey", ukey);
		jo.set("eval_avg", eval_avg);
		jo.set("date_fg", date_fg);
		jo.set("invite_fg", invite_fg);
		jo.set("exec_fg", exec_fg);
		
		return jo;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("application","app onTerminate");
	}
	
	/**
	 * Fills the given object in place and returns that same object. hp may be null when no phone
	 * number is readable, and lan and nation come from the default Locale.
	 */
	public DataInfo createMember(DataInfo data){
		
		data.set("hp", getTelNumber());
		data.set("devId", getDevId());
		data.set("lan", Locale.getDefault().getLanguage());
		data.set("nation", Locale.getDefault().getCountry());
		
		return data;
	}
	
	public String getMemberInfo(String col) {
		
		DataInfo memberInfo = getMemberInfo();
		
		// An absent member record gives an empty string rather than null.
		return memberInfo!= null ? memberInfo.getString(col) : "";
		
	}
	
	public DataInfo getMemberInfo() {
		String json = getData("member_info");
		DataInfo jsonObject = null;
		
		// Returns null when nothing is stored under member_info, or when the stored text is not
		// valid JSON, since the parse error is swallowed.
		if( !json.equals("") )
			try {
				jsonObject = new DataInfo( new JSONObject (json));
			} catch (Exception e) {
			}
		return jsonObject;
	}
	
	public void saveMemberInfo(String col, String data) {
		
		// Requires a member record already saved; with none, getMemberInfo returns null and the
		// set call throws. The whole record is rewritten with the one column changed.
		DataInfo jsonObject = getMemberInfo();
		
		jsonObject.set(col, data);
		
		saveData("member_info", jsonObject.toJSONString());
		
	}
	
	public void saveMemberInfo(DataInfo req) {
		
        saveData("member_info", req.toJSONString());
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DEV_KEY = getResources().getString(R.string.dev_key);
		SERVICE_HOST = getResources().getString(R.string.service_host);
		
		//레퍼런스 획득
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Listens for changes on the default preferences, a separate file from the PREFS_NAME
		// store used by getData and saveData.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		userId = getDevId();
		
		
		dbHandler = new DatabaseHandler(this);
		
		

	}
	
}
