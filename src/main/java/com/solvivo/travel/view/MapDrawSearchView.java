/*
 * Lets the user sketch a region on a transparent overlay and keeps the result as a hit-test
 * bitmap. A down press recreates the bitmap through resetCanvas and starts mPath, moves add
 * smoothed curves, and the up event classifies the stroke with getDrawOutline and paints it into
 * mBitmap through mCanvas with fillPath. onDraw shows the bitmap plus any stroke still in
 * progress. Once the stroke is painted the listener is told, so callers can then use contains,
 * getBitmap, getRectF or the static corners.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * @Description 地图绘画搜索
 */
public class MapDrawSearchView extends View{
	private float mX, mY;
	private Path mPath;
	private Paint mPaint;
	
	/**
	 * Minimum movement in pixels on either axis for a move to extend the path, which filters out
	 * jitter.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private Context mContext;
	private DrawStatusListener drawListener;
	
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mBitmapPaint;
	
	private Path borderPath;//边框形状
	
	int color = 0;
	
	private int mColor = Color.argb(220, 51, 181, 229);
	
	private float mStrokeWidth = 10;
	
	//偏移量
	private int Y_Offset=0,X_Offset=0;
	
	private int width,height;
	
	/**
	 * Corners of the last stroke's bounds, set by getDrawOutline and, being static, shared by all
	 * instances.
	 */
	public static Point leftBottom,rightTop;
	
	
	/**
	 * Filled by getDrawOutline and returned as-is by getRectF, so the next stroke overwrites it.
	 */
	private RectF bounds = new RectF();
	
	private Set<SoftReference<Bitmap>> mBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
	/**
	 * Screen density, used to turn the dp widths in fillPath into pixels.
	 */
	float scale = 1;
	
	private Point[] startAndEndPoints = new Point[2];
	
	public MapDrawSearchView(Context context, int width,int height) {
		super(context);
		
		this.width = width;
		this.height = height;
		mContext = context;
		
		initDraw();
	}
	
	
	public MapDrawSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		initDraw();
	}

	public MapDrawSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		initDraw();
	}
	
	private void initDraw(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);//抗锯齿
		mPaint.setDither(true);//防抖动
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mStrokeWidth);
		
		mEmboss = new EmbossMaskFilter(
		        new float[] { 1, 1, 1 },0.4f, 6, 3.5f);
		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		
		mPath = new Path();
		
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		scale = mContext.getResources().getDisplayMetrics().density;
	}
	
	private MaskFilter  mEmboss;
    private MaskFilter  mBlur;
	
	private void initBorderPath(){
		borderPath = new Path();
		borderPath.moveTo(0, 0);
		borderPath.lineTo(this.getWidth(), 0);
		borderPath.lineTo(this.getWidth(), this.getHeight());
		borderPath.lineTo(0, this.getHeight());
		borderPath.close();
	}
	
	public void setDrawColor(int color){
		mColor = color;
		mPaint.setColor(mColor);
	}
	
	/**
	 * The new width reaches mPaint only when fillPath restores it after a wide outline.
	 */
	public void setDrawStrokeWidth(float strokeWidth){
		this.mStrokeWidth = strokeWidth;
	}
	
	/**
	 * A zero width or height makes createBitmap throw IllegalArgumentException, which is caught
	 * here and leaves mBitmap null, so onDraw draws nothing.
	 */
	private void initBitmap(){
		try {
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);//必须得先指定了宽度 和 高度之后 view才会显示
			mBitmaps.add(new SoftReference<Bitmap>(mBitmap));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bitmaps already cleared by the garbage collector or already recycled are skipped.
	 */
	public void recycleBitmap(){
		Iterator<SoftReference<Bitmap>> it = mBitmaps.iterator();
		while (it.hasNext()) {  
	        SoftReference<Bitmap> reference = it.next();  
	        it.remove();
	        Bitmap b = reference.get();  
	        if (null != b && !b.isRecycled()) {  
	            b.recycle();  
	        }  
	    }  
		mBitmap = null;
	}
	
	/**
	 * Runs on every down press, so a new stroke replaces the previous shape.
	 */
	public void resetCanvas(){
		recycleBitmap();
		initBitmap();
		mCanvas = new Canvas(mBitmap);
		invalidate();
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawColor(Color.TRANSPARENT);
		
		if(borderPath==null){
			initBorderPath();
		}
		
		if(mBitmap != null && !mBitmap.isRecycled()){//避免多次调用 bitmap recycle (bitmap 有任何 recycle 的警告 都要检查)
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath,mPaint);
		}
	}
	
	public void setOffset(int xOffset, int yOffset) {
		Y_Offset = yOffset;
		X_Offset = xOffset;
	}
	
	public Point getOffset(){
		Point offsetPoint = new Point(X_Offset, Y_Offset);
		return offsetPoint;
	}

	private void touch_start(float x, float y) {
		// 重新初始化画布
		resetCanvas();
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		
		startAndEndPoints[0] = new Point((int)x,(int)y);
	}

	/**
	 * Curves toward the midpoint with the previous point as control: from (100,100), a touch at
	 * (110,104) curves to (105,102). Smaller moves leave mX and mY unchanged.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		// Draws to the last recorded point, which the midpoint curves stop short of.
		mPath.lineTo(mX, mY);
		
		startAndEndPoints[1] = new Point((int)mX,(int)mY);
		// 改成非自由绘制模式
		fillPath(getDrawOutline());
		// Only the painted bitmap stays on screen, and the listener runs after the bitmap is
		// updated.
		mPath.reset();
		if(drawListener != null){
			drawListener.drawFinish();
		}
	}
	
	public static enum DrawOutline{
		/**
		 *闭合
		 */
		OUTLINE_CLOSE,
		/**
		 * 不闭合
		 */
		OUTLINE_UNCLOSE,
		/**
		 * 点
		 */
		OUTLINE_POINT,
		/**
		 * 错误
		 */
		OUTLINE_ERROR
	}
	
	/**
	 * 根据轮廓描画
	 * @param outline
	 */
	private void fillPath(DrawOutline outline){
		// An error outline shows a retry prompt and paints nothing, since it falls to the default
		// case.
		if(outline == DrawOutline.OUTLINE_ERROR){
			
			Toast.makeText(mContext, "请重新绘画", Toast.LENGTH_SHORT).show();
		}
		switch(outline){
		case OUTLINE_CLOSE : 
			mPath.close();
			mPaint.setStyle(Paint.Style.FILL);
			mCanvas.drawPath(mPath, mPaint);
			break;
		case OUTLINE_UNCLOSE :
			// Widens the stroke to 50 dp, e.g. 100 px at density 2, so a line covers a band around
			// it; the point case uses 60 dp.
			mPaint.setStrokeWidth(50*scale);
			mCanvas.drawPath(mPath, mPaint);
			mPaint.setStrokeWidth(mStrokeWidth);
			break;
		case OUTLINE_POINT :
			mPaint.setStrokeWidth(60*scale);
			mCanvas.drawPath(mPath, mPaint);
			mPaint.setStrokeWidth(mStrokeWidth);
			break;
			default : ;
		}
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public Bitmap getBitmapDrawable(){
		if(mBitmap == null){
			return null;
		} else {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(mBitmap);
			return bitmapDrawable.getBitmap();
			
		}
	}
	
	public RectF getRectF(){
		return bounds;
	}
	
	/**
	 * 取得绘图的轮廓
	 */
	private DrawOutline getDrawOutline(){
		DrawOutline outline = DrawOutline.OUTLINE_CLOSE;
		if(startAndEndPoints == null || startAndEndPoints.length != 2){
			outline = DrawOutline.OUTLINE_ERROR;
			return outline;
		}
		
		
		// Bounds are taken before fillPath closes the path, and the corner coordinates are
		// truncated to int.
		mPath.computeBounds(bounds, false);
		Point leftTop = new Point((int)bounds.left,(int)bounds.top);
		Point rightBottom = new Point((int)bounds.right,(int)bounds.bottom);
		leftBottom = new Point((int)bounds.left,(int)bounds.bottom);
		rightTop = new Point((int)bounds.right,(int)bounds.top);
		
		double diagonalLength = Math.sqrt( Math.pow(rightBottom.y - leftTop.y, 2) + Math.pow(rightBottom.x - leftTop.x, 2));
		
		double startAndEndDistance = Math.sqrt( Math.pow(startAndEndPoints[1].y - startAndEndPoints[0].y, 2) + Math.pow(startAndEndPoints[1].x - startAndEndPoints[0].x, 2));
		
		// With bounds 300 by 400 the diagonal is 500: a start at (10,10) and an end at (100,130)
		// are 150 apart, and 300 ≤ 500 gives CLOSE; an end at (250,330) is 400 away, and 800 > 500
		// gives UNCLOSE. A tap whose truncated bounds collapse to one point gives POINT.
		if(diagonalLength == 0){
			outline = DrawOutline.OUTLINE_POINT;
		} else if((2 * startAndEndDistance) <= diagonalLength){
			outline = DrawOutline.OUTLINE_CLOSE;
		} else {
			outline = DrawOutline.OUTLINE_UNCLOSE;
		}
		
		return outline;
	}
	
	/**
	 * 判断点是否在区域内
	 */
	public boolean contains(Point point){
		// Untouched pixels stay fully transparent, so any non-zero pixel counts as inside; mBitmap
		// must exist and the point must lie within it.
		int pixel = mBitmap.getPixel(point.x, point.y);
		return pixel != 0;
	}
	
	
	public void destroy(){
		recycleBitmap();
		mBitmap = null;
	}
	
	public void resetView(){
		resetCanvas();
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true keeps move and up events arriving after a down press.
		return true;
	}
	
	public void setDrawStatusListener(DrawStatusListener listener){
		drawListener = listener;
	}
	
	public interface DrawStatusListener{
		public void drawFinish();
	}
}
