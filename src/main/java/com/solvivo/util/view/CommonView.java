package com.solvivo.util.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvivo.util.img.RemoteImageView;

import java.util.HashMap;

/**
 * Looks up a fixed set of views in an Activity once and caches them by id, so later lookups need
 * no findViewById calls. One constructor first sets the given layout as the content view, so the
 * ids resolve against it; the other expects the content view to be set already. Each getter casts
 * the cached view to the requested widget type. An id that was not registered, or that is absent
 * from the layout, yields null, and a wrong type throws ClassCastException.
 */
public class CommonView {
	public Activity activity;
	/**
	 * Maps each registered id to its view. The view is null when the layout does not contain that
	 * id.
	 */
	public HashMap<Integer, View> layoutResourceMap = new HashMap<Integer, View>();
	
	public CommonView(Activity activity,int layoutResourceId,int... layoutId){
		this.activity = activity;
		this.activity.setContentView(layoutResourceId);
		init(layoutId);
	}
	
	public CommonView(Activity activity,int... layoutId){
		this.activity = activity;
		init(layoutId);
	}
	
	/**
	 * A varargs call with no ids leaves the map empty; only an explicit null array reaches the
	 * null check.
	 */
	private void init(int[] layoutId){
		if(layoutId != null && layoutId.length > 0)
			for(int i=0;i<layoutId.length;i++)
				layoutResourceMap.put(new Integer(layoutId[i]), activity.findViewById(layoutId[i]));
	}
	
	public ImageView getImageView(int viewid) {
		return (ImageView) layoutResourceMap.get(viewid);
	}

	public Button getButton(int viewid) {
		return (Button) layoutResourceMap.get(viewid);
	}
	
	public ScrollView getScrollView(int viewid) {
		return (ScrollView) layoutResourceMap.get(viewid);
	}

	public TextView getTextView(int viewid) {
		return (TextView) layoutResourceMap.get(viewid);
	}

	public EditText getEditText(int viewid) {
		return (EditText) layoutResourceMap.get(viewid);
	}

	public ListView getListView(int viewid) {
		return (ListView) layoutResourceMap.get(viewid);
	}

	public Spinner getSpinner(int viewid) {
		return (Spinner) layoutResourceMap.get(viewid);
	}
	
	public GridView getGridView(int viewid) {
		return (GridView) layoutResourceMap.get(viewid);
	}

	public RelativeLayout getRelativeLayout(int viewid) {
		return (RelativeLayout) layoutResourceMap.get(viewid);
	}

	public LinearLayout getLinearLayout(int viewid) {
		return (LinearLayout) layoutResourceMap.get(viewid);
	}
	
	public ImageButton getImageButton(int viewid){
		return (ImageButton) layoutResourceMap.get(viewid);
	}
	
	/**
	 * Returns the cached view without a cast, for types that have no typed getter.
	 */
	public View getView(int viewid){
		return layoutResourceMap.get(viewid);
	}
	
	public RadioGroup getRadioGroup(int viewid){
		return (RadioGroup) layoutResourceMap.get(viewid);
	}
	
	public RadioButton getRadioButton(int viewid){
		return (RadioButton) layoutResourceMap.get(viewid);
	}
	
	public RemoteImageView getRemoteImageView(int viewid){
		return (RemoteImageView) layoutResourceMap.get(viewid);
	}
	
	public ImageSwitcher getImageSwitcher(int viewId){
		return (ImageSwitcher) layoutResourceMap.get(viewId);
	}
	
	public ProgressBar getProgressBar(int viewId){
		return (ProgressBar) layoutResourceMap.get(viewId);
	}
	
	public Gallery getGallery(int viewId){
		return (Gallery) layoutResourceMap.get(viewId);
	}
	
	public FrameLayout getFrameLayout(int viewId){
		return (FrameLayout) layoutResourceMap.get(viewId);
	}
}
