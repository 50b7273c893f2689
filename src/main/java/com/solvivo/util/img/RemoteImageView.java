/*
 * An ImageView whose setRemoteURL sends the URL to the image loader. With the rounded flag set, it
 * uses a RoundedBitmapDisplayer with radius 6; otherwise it calls
 * LoaderImageExpandUtil.displayImage. In both cases the stored placeholder resource is passed
 * along, so set the placeholder and the flag before calling setRemoteURL.
 */
package com.solvivo.util.img;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solvivo.travel.util.LoaderImageExpandUtil;

/**
 * ImageView that loads its image from a URL through the image loader.
 */
public class RemoteImageView extends ImageView{
	/**
	 * Stays 0 if never set, and is read only when setRemoteURL runs.
	 */
	private int defaultImageResourceId;
	private boolean isRoundedCorner = false;
	
	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RemoteImageView(Context context) {
		super(context);
	}
	
	
	public void setRemoteURL(String url){
		// A null or empty URL is ignored, so the view keeps its current image.
		if(url!=null&&!"".equals(url)){
			if(isRoundedCorner){
				ImageLoader.getInstance().displayImage(url, this, new DisplayImageOptions.Builder()
						.showImageOnLoading(defaultImageResourceId).displayer(new RoundedBitmapDisplayer(6)).build());
			} else {
				LoaderImageExpandUtil.displayImage(url, this, defaultImageResourceId);
			}
		}
	}
	
	public void setDefaultImageResourceId(int defaultImageResourceId){
		this.defaultImageResourceId = defaultImageResourceId;
	}
	
	public void setRoundedCorner(boolean isRoundedCorner){
		this.isRoundedCorner = isRoundedCorner;
	}
}
