package com.telvomex.mtplayer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * DataInfo 목록; rows are read as DataInfo, and the adapters move them about as plain objects.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DataList extends ArrayList
{
	public DataList() {
		super();
	}

	/**
	 * Elements arrive as DataInfo or, from a bundle, as plain maps; a null list gives an empty one.
	 */
	public DataList(List list) {
		super();
		if (list != null) {
			for (Object item : list) {
				add(item instanceof DataInfo ? (DataInfo) item : new DataInfo((Map) item));
			}
		}
	}

	public DataList(JSONArray array) throws JSONException {
		super();
		for (int i = 0; i < array.length(); i++) {
			add(new DataInfo(array.getJSONObject(i)));
		}
	}

	@Override
	public DataInfo get(int index) {
		return (DataInfo) super.get(index);
	}
}
