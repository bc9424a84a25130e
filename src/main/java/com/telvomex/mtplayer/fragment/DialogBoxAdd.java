/*
 * Dialog for naming a box. The map passed under "mybox" sets the mode: an empty mybox_id inserts a
 * new box, and any other id updates that box's name. onCreate reads the arguments, and
 * onActivityCreated sets the title and name field and wires the buttons. doSave writes through the
 * application's dbHandler, closes the dialog, then tells the optional job listener.
 */
package com.telvomex.mtplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.data.DataInfo;

import java.util.Map;

public class DialogBoxAdd extends DialogFragment 
{
	public static String FRAGMENT_NAME = "dialog_box_add";

	DataInfo mybox;	
	MetubeApplication metube;

	/**
	 * newInstance 객체 생성
	 */
	public static DialogBoxAdd newInstance( )
	{
		return new DialogBoxAdd();
	}

	/**
	 * Called with null once a save succeeds; it is not called on cancel.
	 */
	BaseActivity.JobCompleteListener jobListener = null;
	public void setJobListener(BaseActivity.JobCompleteListener jobListener)
	{
		this.jobListener = jobListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication)getActivity().getApplication();
		
		int style = STYLE_NORMAL;
		int theme = 0;
		setStyle(style, theme);

		// Needs arguments set beforehand. A null "mybox" entry leaves an empty record, which means
		// add mode.
		mybox = new DataInfo((Map)getArguments().getSerializable( "mybox" ));
	}

	/**
	 * 프레그먼트 레이아웃
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_box_add, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if ( mybox.getString("mybox_id").equals("") )
			getDialog().setTitle( getResources().getString(R.string.add_playlist_item));
		else
			getDialog().setTitle( getResources().getString(R.string.edit_playlist_item));
		
		((EditText)getView().findViewById(R.id.name)).setText(mybox.getString("name"));

		//add handlers to ok and cancel buttons
		//ok button
		getView().findViewById(R.id.ok_btn).setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						doSave();
					}
				});

		//cancel button
		getView().findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						remove();
					}
				});
	}

	/**
	 * 상자 이름 지정하기
	 */
	private void doSave()
	{
		String name = ((EditText)getView().findViewById(R.id.name)).getEditableText().toString().trim();
		
		// A blank name, after trimming, shows a warning and keeps the dialog open.
		if ( name.equals(""))
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.box_blank_alrm), Toast.LENGTH_SHORT).show();
			return;
		}

		if(!mybox.getString("mybox_id").equals(""))
			metube.dbHandler.myboxUpdate(mybox.getString("mybox_id"),name);
		else
			metube.dbHandler.myboxInsert(name);
		
		Toast.makeText(getActivity(), getResources().getString(R.string.box_sucess), Toast.LENGTH_SHORT).show();
		// The listener is only reached after the database write and the removal request.
		remove();
		
		if ( jobListener != null)
			jobListener.complete(null);		
	}

	/**
	 * Remove the dialog from the screen.
	 */
	private void remove() {
		// Skipped when detached, since there is then no activity to get a fragment manager from.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager()
			.beginTransaction().remove(this).commit();
		}
	}
}
