/*
 * Wraps a raw HashMap as a loosely typed record whose values are read back as strings, numbers or
 * dates, with fallbacks on most reads instead of exceptions. JSON input enters through the
 * JSONObject constructor, toMap or putAll, and each passes values through fromJson, so nested
 * objects become DataInfo and arrays become DataList, recursively. The int and long setters store
 * decimal strings, which the getters parse back from getString. preKey picks the entry that
 * toString shows.
 */
package com.telvomex.mtplayer.data;

import com.telvomex.mtplayer.util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

/**
 * 해쉬맵을 통한 자료 처리
 *
 */
@SuppressWarnings("unchecked")
public class DataInfo extends HashMap
{
	/**
	 * toString 에 사용할 키
	 */
	public String preKey = null;

	/**
	 * 자료구조 DATA
	 */
	public DataInfo() {
		super();
	}

	/**
	 * 키 지정
	 */
	public DataInfo(String key) {
		preKey = key;
	}

	/**
	 * 자료구조 DATA
	 */
	public DataInfo(String key,String value) {
		super();
		set(key,value);
	}

	/**
	 * 자료구조 DATA
	 */
	public DataInfo(Map data) {
		super();
		// putAll is the overridden version below, so any JSONObject or JSONArray values in the
		// given map are converted too.
		if (data != null)
			putAll(data); 
    }

	/**
	 * 자료구조 DATA
	 */
	public DataInfo(JSONObject json) {
		// Any exception ends the loop silently, leaving only the entries already put.
		try {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key_name = keys.next();
				put(key_name, fromJson(json.get(key_name)) );
			}
		} catch (Exception e){ }
    }

	public Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new DataInfo();
		Iterator keysItr = json.keys();
		while(keysItr.hasNext()) {
			String key = (String) keysItr.next();
			Object value = json.get(key);
			map.put(key, fromJson(value));
		}
		return map;
	}

	public List toList(JSONArray array) throws JSONException {
		List list = new DataList();
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			list.add(fromJson(value));
		}
		return list;
	}

	private Object fromJson(Object json) throws JSONException {
		// JSONObject.NULL becomes a real null, so getString later yields an empty string for it.
		if(json == JSONObject.NULL) {
			return null;
		} else if(json instanceof JSONObject) {
			return toMap((JSONObject) json);
		} else if(json instanceof JSONArray) {
			return toList((JSONArray) json);
		}
		return json;
	}

	@Override
	public void putAll(Map data) {
		try
		{
			Iterator keys = data.keySet().iterator();
			while( keys.hasNext() ){
				// A key that is not a String throws here, and the catch below ends the copy,
				// keeping only the entries already put.
				String key = (String)keys.next();
				put(key,fromJson(data.get(key)));
			}
		}catch(Exception e){}
	}

	/**
	 * 이름이 blank 인지 확인
	 */
	public boolean isBlank(String key)
	{
		  // True for a missing key, a null value or an empty string, because getString maps the
		  // first two to an empty string.
		  return getString(key).equals("");
	}

	public String toJSONString()
	{
		return JSONValue.toJSONString(this);
	}


	/**
	 * null을 blank로 치환
	 */
	public void nullToString()
	{
		Iterator it = super.keySet().iterator();
		while (it.hasNext())
		{
			Object oKey = it.next();
			Object value = super.get(oKey);

			// Replacing the value of an existing key is not a structural change, so the iterator
			// stays valid.
			if (value == null)
				super.put(oKey, "");
		}
	}
	
	@Override
	public DataInfo clone() 
	{
		// Shallow copy fed through putAll, so the new instance starts with preKey null.
		return new DataInfo((HashMap)super.clone());
	}
	
	/**
	 * Map 타입 변수 추가
	 */
	public void add(Map map) {
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) 
		{
			Object oKey = it.next();

			// Unlike putAll, values are put unconverted and keys need not be Strings.
			put(oKey, map.get(oKey));
		}
	}

	public DataInfo getJsonObject(String key) {
		DataInfo ret = null;
		String obj = (String)super.get(key);		
		try{
		  // Returns null when the stored text cannot be parsed as a JSON object.
		  ret = new DataInfo( new JSONObject(obj));
		}catch(Exception e){
		}
		return ret;
	}
	
	/**
	 * 숫자 형식의 string data를 가져오기
	 */
	public String getNumber(String key)
	{
		if (key == null ) 
			return "0";
		
		if (key.equals("") ) 
			return "0";
		
		if (getString(key).equals("") )
			return "";
		
		// Formats with the default locale's grouping, so "1234567" becomes "1,234,567" in an
		// English locale. The value must parse as a BigDecimal.
		return DecimalFormat.getInstance().format(new BigDecimal(getString(key))).toString();
	}

	/**
	 * string data를 가져오기
	 */
	public String getString(String key)
	{
		Object ret = super.get(key);
		return ret!=null?ret.toString():"";
	}
	
	
	/**
	 * reg_date(yyyyMMddHHmmss) 날짜를 가져오기
	 */
	public long getDate()
	{
		return Util.getDate(getString("reg_date") ,"yyyyMMddHHmmss" );
	}	

	/**
	 * 날짜 보기
	 */
	public String getDateString(String fmt,String key)
	{
		return Util.getDateString("yyyyMMddHHmmss", getString(key), fmt);
	}

	/**
	 * 날짜 보기
	 */
	public String getDateString(String fmt)
	{
		return getDateString(fmt,"reg_date");
	}

	/**
	 * float data를 가져오기
	 */
	public float getFloat(String key)
	{
		float ret = -1;
		try
		{
			// A missing key gives an empty string, which fails to parse, so the result is -1.
			ret = Float.parseFloat(getString(key));
		}catch(Exception e){}
		return ret;
	}
	
	/**
	 * int data를 가져오기
	 */
	public int getInt(String key,int def)
	{
		try
		{
			def = Integer.parseInt(getString(key));
		}catch(Exception e){}
		return def;
	}

	/**
	 * int data를 가져오기
	 */
	public int getInt(String key)
	{
		return getInt(key, -1);
	}	
	
	/**
	 * long data를 가져오기
	 */
	public long getLong(String key)
	{
		long ret = -1;
		try
		{
			ret = Long.parseLong(getString(key));
		}catch(Exception e){}
		return ret;
	}
	

	/**
	 * data set 처리
	 */
	public void set(String key,Object data)
	{
		super.put(key, data);
	}

	/**
	 * data set 처리
	 */
	public void set(String key,int data)
	{
		// Stored as text so that getString returns it unchanged: 42 is kept as "42".
		super.put(key, ""+data);
	}

	/**
	 * data set 처리
	 */
	public void set(String key,long data)
	{
		super.put(key, ""+data);
	}

	/**
	 * iterator 넘기기
	 */
	public Iterator keyIterator()
	{
		return super.keySet().iterator();
	}

	/**
	 * setPreKey
	 */
	public void setPreKey(String key)
	{
		preKey = key;
	}
	
	/**
	 * string 변환
	 */
	@Override
	public String toString(){
		// With preKey set, shows only that entry's text, or an empty string if the entry is
		// absent.
		return (preKey!=null)?getString(preKey):super.toString();
	}
}
