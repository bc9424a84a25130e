/*
 * Shows a sleep-timer dialog with five radio choices of 15, 30, 60, 90 and 120 minutes,
 * preselecting the index saved under "sleeping_timer_selected". OK finds the checked button and
 * turns its index into a duration. It then saves the end time under "endlessTime", sends the
 * duration to a service in this package through an intent, and saves the index for next time. Both
 * buttons end by removing the fragment. onCreate must run first because onCreateDialog and doSave
 * read the application object it stores.
 */
package com.telvomex.mtplayer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;

import java.util.Calendar;

public class DialogTimer extends DialogFragment {

	public static String FRAGMENT_NAME = "dialog_timer";

	MetubeApplication metube;
	DataInfo mybox;

	public static DialogTimer newInstance() {
		return new DialogTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication) getActivity().getApplication();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		System.out.println("onCreateDialog");
		
		// Custom layout with the timer choices inside the AlertDialog
	    View timerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_timer, null);
	    
	    // The group must hold at least five RadioButton children in this order, since the labels
	    // and doSave's durations are both tied to child indexes 0 to 4.
	    RadioGroup rg = (RadioGroup) timerView.findViewById(R.id.time_grop);
	    
	    // The index is stored as a string, and the default "0" checks the first choice. The value
	    // has to parse as an int in 0..4, or the lookup below fails.
	    int selected = Integer.valueOf(metube.getData("sleeping_timer_selected", "0"));
	    
	    ((RadioButton) rg.getChildAt(selected)).setChecked(true);
	    
	    ((RadioButton) rg.getChildAt(0)).setText(String.format(getResources().getString(R.string.sleeping_time_format), "15"));
	    ((RadioButton) rg.getChildAt(1)).setText(String.format(getResources().getString(R.string.sleeping_time_format), "30"));
	    ((RadioButton) rg.getChildAt(2)).setText(String.format(getResources().getString(R.string.sleeping_time_format), "60"));
	    ((RadioButton) rg.getChildAt(3)).setText(String.format(getResources().getString(R.string.sleeping_time_format), "90"));
	    ((RadioButton) rg.getChildAt(4)).setText(String.format(getResources().getString(R.string.sleeping_time_format), "120"));
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("How long keep the playing music?")
			   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   doSave();
	                   }
	               })
	        .setView(timerView)
	               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   remove();
	                   }
	               });
		return builder.create();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Reads the checked state back from the shown dialog; if no button is checked, selected stays
	 * -1, nothing is saved or sent, and the fragment is still removed.
	 */
	private void doSave() {
		
		int selected = -1;

		RadioGroup rg = (RadioGroup) getDialog().findViewById(R.id.time_grop);
		for (int i=0; i < rg.getChildCount(); i++) {
			RadioButton rb = (RadioButton) rg.getChildAt(i);
			if (rb.isChecked()) {
				selected = i;
				break;
			}
		}
		
		if (selected > -1) {
			
			Calendar cal = Calendar.getInstance();
			
			int time = 0;
			
			// For example, index 2 gives 60 * 60 * 1000 = 3,600,000 ms; the largest, 120 minutes,
			// is 7,200,000, well inside int range.
			if (selected == 0)
				time = 15 * 60 * 1000;
			else if (selected == 1)
				time = 30 * 60 * 1000;
			else if (selected == 2)
				time = 60 * 60 * 1000;
			else if (selected == 3)
				time = 90 * 60 * 1000;
			else if (selected == 4)
				time = 120 * 60 * 1000;
			
			cal.add(Calendar.MILLISECOND, time);
			
			// Stored as the decimal text of an epoch-millisecond instant, now plus the chosen
			// duration.
			metube.saveData("endlessTime", cal.getTimeInMillis() + "");
			// The service gets the duration, widened to long, not the end instant saved above.
			sendTimer(time);
			
			// Saved after a successful send so the next dialog opens on the same choice.
			metube.saveData("sleeping_timer_selected",  selected + "");
		}
		remove();
	}
	
	private void sendTimer(long timer) { 
		// The action name comes from a string resource, and setPackage limits delivery to a
		// service in this app's own package.
		Intent intent = new Intent(getResources().getString(R.string.ACTION_CONFIG)).setPackage(getActivity().getPackageName());
		intent.putExtra("timer", timer);
		getActivity().startService(intent);
	}
	
	private void remove() {
		// The activity can be gone when a button fires late, and then there is no fragment manager
		// to remove from.
		if (getActivity() != null)
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
}
