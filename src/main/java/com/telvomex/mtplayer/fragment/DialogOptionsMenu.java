/*
 * Menu dialog for one box, read from the "mybox" argument, offering edit and delete. Edit closes
 * this menu and opens DialogBoxAdd with the same box. Delete asks for confirmation, then removes
 * the box through the application's dbHandler on a background thread and closes the menu
 * afterwards. The box whose mybox_id is "0" is refused with a message instead of being deleted.
 */
package com.telvomex.mtplayer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.data.DataInfo;

import java.util.Map;

public class DialogOptionsMenu extends DialogFragment 
{
	public static String FRAGMENT_NAME = "dialog_options_menu";
	
    View  footerView = null;
    
	DataInfo mybox;	
	MetubeApplication metube;

	/**
	 * newInstance 객체 생성
	 */
	public static DialogOptionsMenu newInstance( )
	{
		return new DialogOptionsMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication)getActivity().getApplication();

		mybox = new DataInfo((Map)getArguments().getSerializable( "mybox" ));
		
		int style = STYLE_NORMAL;
		int theme = 0;
		setStyle(style, theme);
	}


	/**
	 * 프레그먼트 레이아웃
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_options_menu, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getDialog().setTitle( getResources().getString(R.string.box_menu_choice));
		
		//삭제 버튼
		getView().findViewById(R.id.mybox_delete_btn).setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						alertDelete();
					}
				});
		
		//수정 버튼
		getView().findViewById(R.id.mybox_edit_btn).setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						viewEdit();
					}
				});
	}
	
	/**
	 * 상자이름 수정 보기
	 */
	private void viewEdit()
	{
		// remove only queues the transaction, so getActivity is still available for opening the
		// next dialog.
		remove();

		// The same box record goes along under "mybox", the key DialogBoxAdd reads, so a box with
		// a non-empty id opens in edit mode.
		final DialogBoxAdd f = DialogBoxAdd.newInstance();
		((BaseActivity)getActivity()).showDialog(f, DialogBoxAdd.FRAGMENT_NAME, "mybox",mybox);
	}

	
	
	/**
	 * 내 상자 삭제 하기
	 */
	private void doBoxDelete()
	{
		final DataInfo data = mybox;
		
		// Id "0" is kept, and any other id goes on to the delete.
		if( !data.getString("mybox_id").equals("0"))
		{
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) 
				{
					// Runs off the main thread; the dialog is removed in onPostExecute, back on
					// the main thread, once the delete returns.
					metube.dbHandler.myboxDelete(data.getString("mybox_id"));
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) 
				{
					remove();
				}
			};
			
			task.execute();
		}else{
	    	Toast.makeText(getActivity(), getResources().getString(R.string.mybox_delete_desc), Toast.LENGTH_SHORT).show();
	    	remove();
		}
	}
	
	/**
	 * 삭제 알림 
	 */
	private  void alertDelete()
	{
	    new AlertDialog.Builder(getActivity())
	        .setTitle(getResources().getString(R.string.delete_lbl))        
	        .setMessage(getResources().getString(R.string.delete_alarm))
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Only the confirmation closes first; doBoxDelete then closes this menu
					// itself.
					dialog.dismiss();
					doBoxDelete();
				}
			})
	        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancelling also closes the options menu, not just the confirmation.
					remove();
				}
			}).create().show();
	}

	/**
	 * Remove the dialog from the screen.
	 */
	private void remove() {
		// Does nothing once detached, which can happen when the background delete ends after the
		// activity is gone.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager()
			.beginTransaction().remove(this).commit();
		}
	}
}
