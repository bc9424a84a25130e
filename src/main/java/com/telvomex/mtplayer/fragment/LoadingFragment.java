package com.telvomex.mtplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvomex.mtplayer.R;

/**
 * 로딩 다이얼로그: a spinner with the "message" argument.
 */
public class LoadingFragment extends DialogFragment
{
	public static String FRAGMENT_NAME = "loading_fragment";

	public static LoadingFragment newInstance()
	{
		return new LoadingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.loading, container, false);
		((TextView) v.findViewById(R.id.message)).setText(getArguments().getString("message"));
		return v;
	}
}
