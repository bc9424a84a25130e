/*
 * Non-cancelable dialog that shows an HTML notice read from the "data" argument map. Its "c" entry
 * is the body, "l" an optional URI and "v" a version tag. Either button stores "1" under "alarm"
 * plus that version through the application's saveData, then removes the dialog; the OK button
 * first tries to open the URI.
 */
package com.telvomex.mtplayer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;

import java.util.Map;

public class DialogNoticeFragment extends DialogFragment 
{
	public static String FRAGMENT_NAME = "notice__fragment";

	DataInfo mybox;	
	MetubeApplication metube;
	
	String mVersion;
	String mLink;
	String mContents;

	/**
	 * newInstance 객체 생성
	 */
	public static DialogNoticeFragment newInstance( )
	{
		DialogNoticeFragment f = new DialogNoticeFragment();
		// Back presses and outside touches do not dismiss it, so only the two buttons close it.
		f.setCancelable(false);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication)getActivity().getApplication();
		
		int style = STYLE_NORMAL;
		int theme = 0;
		setStyle(style, theme);
		
		DataInfo notice = new DataInfo((Map)getArguments().getSerializable( "data" ));
		mLink = notice.getString("l");
		mContents = notice.getString("c");
		mVersion = notice.getString("v");
	}

	/**
	 * 프레그먼트 레이아웃
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_notice, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getDialog().setTitle("notice");
		
		TextView text = ((TextView)getView().findViewById(R.id.text));
		// A missing "c" entry gives an empty string, so the body is just blank.
		text.setText(Html.fromHtml(mContents));
		
		//add handlers to ok and close buttons
		//ok button
		getView().findViewById(R.id.ok_btn).setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						// With no link, OK behaves like close.
						if( !mLink.equals(""))
						{
							try
							{
								Intent i = new Intent(Intent.ACTION_VIEW);
								Uri u = Uri.parse(mLink);
								i.setData(u);
								startActivity(i);
							}catch( Exception e)
							{
								// A failed launch, for example when no app handles the URI, is
								// only logged; the notice is still marked and closed.
								e.printStackTrace();
							}							
						}
						// For example, version "3" stores the key "alarm3".
						metube.saveData("alarm"+mVersion, "1");
						remove();
					}
				});

		//close button
		getView().findViewById(R.id.close_btn).setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						metube.saveData("alarm"+mVersion, "1");
						remove();
					}
				});
	}

	/**
	 * Remove the dialog from the screen.
	 */
	private void remove() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager()
			.beginTransaction().remove(this).commit();
		}
	}
}
