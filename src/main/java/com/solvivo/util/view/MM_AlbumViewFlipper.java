/*
 * Shows a sliding window of at most five album pages out of a list of Chat images, so only
 * pictures near the current one are inflated. setValues picks the window around the requested
 * position and fills it. showNext and showPrevious shift the window by one page at each edge,
 * adding a page on one side and removing one on the other; otherwise they defer to ViewFlipper.
 * headerPosition, footPosition and currentPostion hold the window ends and the absolute index, and
 * they must stay in step across these calls. onTouchEvent handles two-finger pinch zoom on the
 * displayed MM_Album_ImageView and moves oversize images back to the screen edges on release.
 */
package com.solvivo.util.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvivo.travel.R;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.UtilsVar;

import java.util.List;

/**
 * 相册 滑动自定义控件
 */
public class MM_AlbumViewFlipper extends ViewFlipper{
	private Context mContext;
	private LayoutInflater layoutInflater;
	private View AlbumView;
	private MM_Album_ImageView iv_chat_pic_album_item;
	private View ll_chat_pic_album_item_pb;
	private LinearLayout.LayoutParams lp; // 控件大小
	private List<Chat> mlist;
	
	private static final int MAX_CHILD_COUNT=5; // 设置最多能供滑动的图片个数
	/**
	 * Pages kept on each side of the current one: 2 + 1 + 2 equals MAX_CHILD_COUNT.
	 */
	private static final int HALF_MAX_CHILD_COUNT=2;
	private int headerPosition;
	private int footPosition;
	private int currentPostion;
	private final String TAG="MM_AlbumViewFlipper";
	public MM_AlbumViewFlipper(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public MM_AlbumViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	public void setValues(List<Chat> list,int Position){
		// 保存图片集合
		mlist=list;
		// 判断当前子控件个数 是否内存不足
		if(mlist.size()>MAX_CHILD_COUNT){
			// The window starts at Position±2 and is then shifted to fit the list. With 10 items
			// and Position 1, -1..3 becomes 0..4. With Position 9, 7..11 becomes 5..9, and child
			// 9-5 = 4 is displayed.
			headerPosition=Position-HALF_MAX_CHILD_COUNT;
			footPosition=Position+HALF_MAX_CHILD_COUNT;
			if(headerPosition<0){
				footPosition+=Math.abs(headerPosition);
				headerPosition=0;
			}
			if(footPosition>mlist.size()-1){
				headerPosition-=(footPosition-mlist.size()+1);
				footPosition=mlist.size()-1;
			}
			for(int i=0;i<MAX_CHILD_COUNT;i++){
				addSetImageView(headerPosition+i,i);
			}
		}else{
			for(int i=0;i<mlist.size();i++){
				addSetImageView(headerPosition+i,i);
			}
		}
		// 设置 显示的图片
		setDisplayedChild(Position-headerPosition);
		
		// Absolute list index, which showNext and showPrevious compare with the window bounds to
		// decide whether to slide.
		currentPostion=Position;
	}
	
	/**
	 * Inflates one page, hands its Chat and progress view to MM_Album_ImageView, and inserts it at
	 * the given child index. AlbumView and the two view fields only hold the last page built.
	 */
	private void addSetImageView(int listPosition,int index){
		// 添加子控件
		AlbumView = layoutInflater.inflate(R.layout.chat_pic_album_item, null);
		iv_chat_pic_album_item=(MM_Album_ImageView) AlbumView.findViewById(R.id.iv_chat_pic_album_item);
		ll_chat_pic_album_item_pb=AlbumView.findViewById(R.id.ll_chat_pic_album_item_pb);
		iv_chat_pic_album_item.setAlbumImage(mlist.get(listPosition), ll_chat_pic_album_item_pb);
		addView(AlbumView,index , lp);
	}
	
	@Override
	public void showNext() {
		currentPostion++;
		if(mlist.size()>MAX_CHILD_COUNT){
			// At the end of the list the window stays put, and ViewFlipper just advances within
			// it.
			if(footPosition>=mlist.size()-1){
				footPosition=mlist.size()-1;
			}else{
				// Past the first two pages the window slides. The new foot page is appended and
				// child 0 is removed. Because every child moves down one, re-setting the same
				// displayed index now shows the next page.
				if(currentPostion>HALF_MAX_CHILD_COUNT){
					footPosition++;
					headerPosition++;
					addSetImageView(footPosition,getChildCount());
					removeViewAt(0);
					setDisplayedChild(getDisplayedChild());
					return;
				}
			}
		}
		super.showNext();
	}

	@Override
	public void showPrevious() {
		currentPostion--;
		if(mlist.size()>MAX_CHILD_COUNT){
			if(headerPosition<=0){
				headerPosition=0;
			}else{
				// Mirrors showNext. A page is inserted at child 0, which pushes the current page
				// up one, and the last child is removed. Setting the index one lower than before
				// then shows the previous page.
				if(currentPostion<mlist.size()-1-HALF_MAX_CHILD_COUNT){
					headerPosition--;
					footPosition--;
					addSetImageView(headerPosition,0);
					removeViewAt(getChildCount()-1);
					setDisplayedChild(getDisplayedChild()-1);
					return;
				}
			}
		}
		super.showPrevious();
	}
	
	float baseValue = 0;
	float originalScale = 0;
	private MM_Album_ImageView mmai_view;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lookup failures are swallowed. mmai_view then keeps the page found on an earlier event,
		// or null.
		try {
			mmai_view =(MM_Album_ImageView) getChildAt(getDisplayedChild()).findViewById(
					R.id.iv_chat_pic_album_item);
		} catch (Exception e) {

		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Resets the pinch baseline, so the first two-finger MOVE records the starting
			// distance.
			baseValue = 0;
			if (mmai_view != null) {
				originalScale = mmai_view.getScale();
			} else {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			UtilLog.e(TAG,"onTouchEvent~~~ACTION_UP"+mmai_view);
			// 首先判断 图片高度 是否超出屏幕边界
			if(mmai_view==null){
				return true;
			}
			float tmpWidth= mmai_view.getScale()*mmai_view.getImageWidth();
			float tmpHeight= mmai_view.getScale()*mmai_view.getImageHeight();
			// Only an image larger than the screen in either direction is moved back. Only
			// vertical gaps are closed: a gap above (top > 0) or below (bottom < screenHeight),
			// each through postTranslateDur with 200f.
			if((int)tmpWidth>UtilsVar.screenWidth || (int)tmpHeight>UtilsVar.screenHeight){
				// 查出是否要复位
				float[] values = new float[9];
				Matrix m=mmai_view.getImageMatrix();
				m.getValues(values);
				float top=values[Matrix.MTRANS_Y];
				float bottom = top +tmpHeight;
				if(top>0){
					mmai_view.postTranslateDur(-top, 200f);
				}
				if(bottom<UtilsVar.screenHeight){
					mmai_view.postTranslateDur(UtilsVar.screenHeight-bottom, 200f);
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			return false;
		}
		
		boolean handle = false;
		// The zoom is the scale at DOWN times the current finger distance over the first MOVE
		// distance. For example, 300/150 from 1.0 zooms to 2.0. It is centred on the first
		// pointer, since getX(1)+x equals getX(0).
		if (event.getPointerCount() == 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
			/** 第二个点放大操作 第二个放大中点始终变化 为解决这个问题 要先对第二个点平移再进行放大 就不会有问题的,然后第二点还原到放大 */
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				UtilLog.e(TAG,"value=" + value);
				if (baseValue == 0) {
					baseValue = value;
				} else {
					float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
					mmai_view.zoomTo(originalScale * scale, event.getX(1)
							+ x, event.getY(1) + y);
				}
			}
			// Two-finger events are consumed, while single-finger MOVE and DOWN return false.
			handle = true;
		}
		return handle;
	}
	
}
