/*
 * Supplies search-box suggestions from Google's suggestion service, asking for its youtube client.
 * The Filter passes the typed text to autocomplete, and publishResults swaps the returned list
 * into resultList, which getCount and getItem read instead of ArrayAdapter's own storage. A null
 * constraint keeps the previous list but invalidates the data set.
 */
package com.telvomex.mtplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.client.utils.URIBuilder;

import com.telvomex.mtplayer.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class YoutubeAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	 LayoutInflater inflater;
	    int layout;
	/**
	 * Holds the current suggestions; publishResults replaces the whole list rather than appending
	 * to it.
	 */
	private ArrayList<String> resultList;
	
	
	 public YoutubeAutoCompleteAdapter(Context context, int textViewResourceId) {
	        super(context, textViewResourceId);
	                layout = textViewResourceId;
	                this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                resultList = new ArrayList<String>();
	    }
	 
	    @Override
	    public int getCount() {
	        return resultList.size();
	    }
	    private static class ViewHolder {
	        public TextView name;
	        public Button input_btn;
	    }

	    @Override
	    public String getItem(int index) {
	        // Has no bounds check, so an index at or past resultList's size throws.
	        return resultList.get(index);
	    }
	    @Override
	    public Filter getFilter() {
	        // performFiltering runs on a worker thread, so the network call here does not block
	        // the UI; resultList is swapped in publishResults, on the UI thread that reads it.
	        return new Filter() {
	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	                FilterResults filterResults = new FilterResults();
	                // With a null constraint, values stays null and count stays 0, so
	                // publishResults keeps the old list.
	                if (constraint != null) {
	                    // Retrieve the autocomplete results.
	                    ArrayList<String> list = autocomplete(constraint.toString());

	                    // Assign the data to the FilterResults
	                    filterResults.values = list;
	                    filterResults.count = list.size();
	                }
	                return filterResults;
	            }

	            @Override
	            @SuppressWarnings("unchecked")
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	                if (results != null && results.values != null) {
	                    resultList = (ArrayList<String>) results.values;
	                }
	                // An empty result invalidates the view rather than just refreshing it.
	                if (results != null && results.count > 0) {
	                    notifyDataSetChanged();
	                }
	                else {

	                    notifyDataSetInvalidated();
	                }
	            }
	        };
	    }
	    /**
	     * Runs a blocking HTTP GET. On any exception the error is printed and the method returns
	     * the suggestions added before the failure, possibly none.
	     */
	    private ArrayList<String> autocomplete(String input)  {
	        ArrayList<String> resultList = new ArrayList<String>();
	        try {
	    		HttpClient client = new DefaultHttpClient();
	    		// The query carries the typed text and the device's default language.
	    		URI uri = new URIBuilder(Util.hostUrl("http://suggestqueries.google.com/complete/search?"))
	  	      .addParameter("client", "youtube")
	  	      .addParameter("ds", "yt")
	  	      .addParameter("q", input)
	  	      .addParameter("hl", Locale.getDefault().getLanguage())
	  	    .build();
	    		
	    		HttpGet request = new HttpGet(uri);
	    		HttpResponse response = client.execute(request);

	    		String contents = EntityUtils.toString(response.getEntity(), "utf-8");
	    		// The response is JSONP; strip the callback wrapper before parsing.
	    		String startStr = "window.google.ac.h(";
	    		contents = contents.substring(contents.indexOf(startStr)+startStr.length(), contents.lastIndexOf(")"));
	    		// Element 1 of the array holds the suggestion entries, each an array whose first
	    		// item is the text. For example, ["ab",[["abc",0],["abd",0]]] yields abc and abd.
	    		JSONArray list = new JSONArray(contents).getJSONArray(1);
	    		for (int i=0; i < list.length(); i++)
	    			resultList.add(list.getJSONArray(i).getString(0));
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}

	      
	        return resultList;
	    }

}
