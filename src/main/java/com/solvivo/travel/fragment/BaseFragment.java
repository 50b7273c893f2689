/*
 * Gives fragments a shared base that, when attached, keeps the host activity as a context and the
 * application singleton for subclasses, and supplies an empty click handler that subclasses may
 * override.
 */
package com.solvivo.travel.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.solvivo.travel.ConstantValues;
import com.solvivo.travel.TravelApplication;

public class BaseFragment extends Fragment implements ConstantValues ,View.OnClickListener{
	protected Context mContext;
	protected TravelApplication mApp;

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		mApp = TravelApplication.getSelf();
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {

	}

}
