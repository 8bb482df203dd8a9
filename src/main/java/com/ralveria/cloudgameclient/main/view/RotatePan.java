/*
 * Draws a prize wheel of panNum equal sectors in two alternating colours, with an optional icon
 * and a radial label per sector, all offset by the shared rotation currentAngle. Rotation changes
 * three ways: a drag turns it directly through setRotate, a fling starts the scroller whose
 * position computeScroll feeds back into setRotate, and startRotate runs a ValueAnimator that ends
 * in the middle of a chosen or random sector and reports the landing sector to the parent
 * LuckPanLayout. panNum and the labels come from XML attributes in the constructor and can be
 * replaced by setData.
 */
package com.ralveria.cloudgameclient.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralveria.baseUi.Util;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 幸运大转盘
 */
public class RotatePan extends View {
	/**
	 * Divides the signed gesture distance before it becomes degrees; the int cast happens first,
	 * so a 103-pixel drag turns the wheel 25 degrees.
	 */
	public static final int FLING_VELOCITY_DOWNSCALE = 4;
	private static final String TAG = "xlh*RotatePan";
	/**
	 * startRotate multiplies this by the number of full turns to get the animation length.
	 */
	private static final long ONE_WHEEL_TIME = 500;//盘转一圈的时间
	private ArrayList<String> names;
	private int panNum = 0;//转盘的个数
	/**
	 * Fills even-index sectors; sPaint fills the odd ones.
	 */
	private Paint dPaint = new Paint(
			Paint.ANTI_ALIAS_FLAG);
	private Paint sPaint = new Paint(
			Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(
			Paint.ANTI_ALIAS_FLAG);

	private int sectorAngle;//每块盘的角度度数
	private int halfSectorAngle;//半块盘的角度
	private Context context;
	private int currentAngle = 0;//转盘当前的旋转角度
	private int radius = 0;//转盘的半径

	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ScrollerCompat scroller;
	private int screenWidth = 518;
	private int screeHeight = 518;
	private GestureDetectorCompat mDetector;

	public RotatePan(Context context) {
		this(context, null);
	}

	public RotatePan(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotatePan(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);

		this.context = context;
		mDetector = new GestureDetectorCompat(context,
				new RotatePanGestureListener());
		scroller = ScrollerCompat.create(context);
		// Must run before the divisions below; it guarantees panNum divides 360, e.g. 6 sectors
		// give sectorAngle 60, halfSectorAngle 30, currentAngle 60.
		checkPanState(context, attrs);
		//初始化转盘起始位置
		currentAngle = 360 / panNum;
		sectorAngle = 360 / panNum;
		halfSectorAngle = sectorAngle / 2;
		dPaint.setColor(getResources().getColor(R.color.orange_ff));
		sPaint.setColor(getResources().getColor(R.color.orange_light));
		textPaint.setColor(Color.WHITE);
		// drawTextEx resets this paint's size to 35 on every label, so this size lasts only until
		// the first draw.
		textPaint.setTextSize(Util.convertIn(23));
		// Being clickable makes View.onTouchEvent consume events the gesture detector declines, so
		// a drag keeps reaching this view.
		setClickable(true);
	}

	/**
	 * 将转盘块的序号换算为对应的奖品位置
	 * @param sector
	 * @return
	 */
	private int toPrizePosition(int sector) {
		// 计算转盘出转到第几个奖品
		if (sector >= 0 && sector <= panNum / 2) {
			// Maps a sector index to a prize index in reverse order around the half-way sector;
			// with panNum 6, sectors 0,1,2,3 give 3,2,1,0 and sectors 4,5 give 5,4.
			sector = panNum / 2 - sector;
		} else {
			sector = panNum - sector + panNum / 2;
		}
		return sector;
	}


	private void checkPanState(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.luckpan);
		panNum = ta.getInteger(R.styleable.luckpan_pannum, 0);
		// If the pannum attribute is missing, panNum stays 0 and 360 % 0 throws
		// ArithmeticException before this message can be used.
		if(360 % panNum!= 0){
			throw new RuntimeException("can't split pan for all icon.");
		}
		int strResId = ta.getResourceId(R.styleable.luckpan_names, -1);
		if (strResId == -1) {
			throw new RuntimeException("Can't find pan name.");
		}
		names = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(strResId)));
		LogHelper.debugLog(TAG, "checkPanState names=" + names.toString() + "/strs.length=" + names.size() + "/panNum=" + panNum);
		ta.recycle();

		if (names == null) {
			throw new RuntimeException("Can't find string or icon resources.");
		}

		// Every sector needs exactly one label, because onDraw calls names.get(i) for each of the
		// panNum sectors.
		if (names.size() != panNum ) {
			throw new RuntimeException("The string length or icon length  isn't equals panNum.");
		}
	}

	/**
	 * 绘制图标
	 */
	private void drawIcon(int centerX, int centerY, int radius, float rotateAngle, int i, Canvas canvas) {
		if (bitmaps != null && bitmaps.size() > 0) {
			// With radius 240 the icon centre sits 140 px out (120 + 20) and the half-side is
			// 60·2/3 = 40, giving an 80 px square; a non-empty bitmap list needs at least panNum
			// entries.
			int distHeight = radius / 4;
			int coorX = radius / 12;
			int picRadius = radius / 2 + coorX;
			rotateAngle += sectorAngle;
			float rot = (float) Math.toRadians(rotateAngle);
			float x = (float) (centerX + (picRadius) * Math.cos(rot));
			float y = (float) (centerY + (picRadius) * Math.sin(rot));
			float x1 = x - distHeight * 2 / 3;
			float y1 = y - distHeight * 2 / 3;
			float x2 = x + distHeight * 2 / 3;
			float y2 = y + distHeight * 2 / 3;

			RectF rectF = new RectF(x1, y1, x2, y2);
			canvas.drawBitmap(bitmaps.get(i), null,
					rectF, null);
		}
	}

	/**
	 * 绘制文本
	 */
	private void drawText(float angle, String str, int radius, Paint paint, Canvas canvas, RectF mRange) {
		Path path = new Path();
		path.addArc(mRange, angle, sectorAngle);
		float textWidth = paint.measureText(str);
		//横坐标
		float hOffset = (float) (radius * Math.PI / 6 - textWidth / 2);
		float vOffset = radius / 6;
		canvas.drawTextOnPath(str, path, hOffset, vOffset, paint);
	}

	/**
	 * 沿半径方向绘制文本
	 */
	private void drawTextEx(int centerX, int centerY, int radius, float rotateAngle, String str, Paint paint, Canvas canvas) {
		rotateAngle += sectorAngle;
		float rot = (float) Math.toRadians(rotateAngle);
		float px = (float) (centerX + (radius / 2 + radius/12) * Math.cos(rot));
		float py = (float) (centerY + (radius / 2 + radius/12) * Math.sin(rot));
		// The path starts 1.6 × (radius/2 + radius/12) from the centre and runs back to it, so
		// text reads inward along the radius; with radius 240 it starts 224 px out.
		float px1 = (float) (px + (radius / 2 + radius/12) * Math.cos(rot) * 3.0 / 5);
		float py1 = (float) (py + (radius / 2 + radius/12) * Math.sin(rot) * 3.0 / 5);

		Path path = new Path();
		path.moveTo(px1,py1);
		path.lineTo(centerX, centerY);

		paint.setTextSize(35);
		canvas.drawTextOnPath(str, path, 0, 0, paint);

	}

	/**
	 * 查询当前的位置
	 * @return
     */
	private int queryPosition() {
		// Reduces currentAngle to 0..359 even when negative, e.g. -30 → 330, and keeps the reduced
		// value.
		currentAngle %= 360;
		currentAngle += 360;
		currentAngle %= 360;

		// With sectorAngle 60 and currentAngle 150 this gives sector 2, which toPrizePosition maps
		// to prize 1 when panNum is 6.
		int position = currentAngle / sectorAngle;
		return toPrizePosition(position);

	}

	/**
	 * Returns the drag length, signed by whether the motion goes along the perpendicular (-y, x)
	 * of the touch point's offset from the centre, so clockwise and counter-clockwise drags get
	 * opposite signs.
	 */
	private float vectorToScalarScroll(float dx, float dy, float x, float y) {
		// get the length of the vector
		float l = (float) Math.sqrt(dx * dx + dy * dy);

		// decide if the scalar should be negative or positive by finding
		// the dot product of the vector perpendicular to (x,y).
		float crossX = -y;
		float crossY = x;

		float dot = (crossX * dx + crossY * dy);
		float sign = Math.signum(dot);

		return l * sign;
	}

	@Override
	public void computeScroll() {
		// While the fling is active its Y position is the angle; setRotate posts another frame,
		// which calls computeScroll again and keeps the loop going.
		if (scroller.computeScrollOffset()) {
			setRotate(scroller.getCurrY());
		}
		super.computeScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int pLeft = getPaddingLeft();
		int pRight = getPaddingRight();
		int pTop = getPaddingTop();
		int pBottom = getPaddingBottom();

		int contentWidth = getWidth() - pLeft - pRight;
		int contentHeight = getHeight() - pTop - pBottom;

		// The smaller content side sets the radius, so icons and labels stay inside the wheel.
		radius = Math.min(contentWidth, contentHeight) / 2 ;
		RectF rectTmpF = new RectF(pLeft, pTop, pLeft + contentWidth, pTop + contentHeight);
		int angle = 0;
		boolean isEven = false;
		angle = currentAngle;

		// When panNum is a multiple of 4, sectors start at currentAngle and labels shift half a
		// sector; otherwise sectors shift back half a sector.
		if (panNum%4 == 0) {
			isEven = true;
		} else {
			angle -= halfSectorAngle;
		}


		// Even-index sectors use dPaint and odd ones sPaint, giving the alternating colours.
		for (int i = 0; i < panNum; i++) {
			if (i % 2 == 0){ // 深浅两种颜色交替
				canvas.drawArc(rectTmpF, angle, sectorAngle, true, dPaint);
			} else {
				canvas.drawArc(rectTmpF, angle, sectorAngle, true, sPaint);
			}
			angle += sectorAngle;
		}

		// Each loop adds panNum × sectorAngle = 360, so the angle is unchanged modulo 360 but the
		// stored value grows by 720 per draw; readers reduce it modulo 360.
		for (int i = 0; i < panNum; i++) {
			// Each icon is placed at the current value, and the loop then advances currentAngle
			// one sector for the next icon.
			int iconAngle = isEven ? currentAngle + halfSectorAngle : currentAngle;
			drawIcon(pLeft + contentWidth / 2, pTop + contentHeight / 2,radius,iconAngle, i, canvas);
			currentAngle += sectorAngle;
		}

		for (int i = 0; i < panNum; i++) {
			int textAngle = isEven ? currentAngle + halfSectorAngle : currentAngle;
			String panStr = names.get(i);
			drawTextEx(pLeft + contentWidth / 2, pTop + contentHeight / 2, radius, textAngle, panStr, textPaint, canvas);
			currentAngle += sectorAngle;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored: the view always reports a 518 × 518 px square.
		int size = Math.min(screenWidth, screeHeight);
		setMeasuredDimension(size, size);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (mDetector.onTouchEvent(event)) {
			// Stops the grandparent and the views above it from taking over the rest of this
			// gesture; it needs the view to have both a parent and a grandparent.
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			ret = true;
		} else {
			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	public void setData(ArrayList<String> names) {
		this.names = names;
		// An empty list makes the division below throw ArithmeticException; unlike the
		// constructor, there is no check that panNum divides 360, so 7 names give 51-degree
		// sectors covering 357 degrees.
		panNum = this.names.size();
		currentAngle = 360 / panNum;
		sectorAngle = 360 / panNum;
		halfSectorAngle = sectorAngle / 2;
		invalidate();
	}

	public void setImages(List<Bitmap> images) {
		// drawIcon uses bitmap i for sector i, and an empty list skips icons entirely.
		this.bitmaps = images;
		invalidate();
	}

	public void setRotate(int rotate) {
		// Wraps any int into 0..359, e.g. -30 gives 330 and 725 gives 5.
		rotate = (rotate % 360 + 360) % 360;
		currentAngle = rotate;
		ViewCompat.postInvalidateOnAnimation(this);
	}

	public void setStr(ArrayList<String> strList) {
		this.names = strList;
		invalidate();
	}

	protected void startRotate(int target) {
		int roundNum;
		int diff = 0;
		long time = 0;
		// A negative target spins 4 to 15 full turns plus a random offset; otherwise diff lands on
		// sector target.
		if (target < 0) {
			roundNum = 4 + (int) (Math.random() * 12);
			diff = (int) (360 * Math.random());
		} else {
			// Example with six sectors: at position 1 with target 3, roundNum drops by one and
			// diff is 360 − 2·60 = 240; when target equals position, diff stays 0.
			int position = queryPosition();
			int positionDiff;
			roundNum = 4 + (int) (Math.random() * 12);
			if (target > position) {
				roundNum--;
				positionDiff = target - position;
				diff = 360 - positionDiff * sectorAngle;
			} else if (target < position) {
				positionDiff = position - target;
				diff = positionDiff * sectorAngle;
			}
		}
		// diff is always below 360, so diff / 360 is 0 and the duration is 500 ms per full turn,
		// e.g. 8 turns take 4000 ms.
		time = ONE_WHEEL_TIME * (roundNum + diff / 360);
		int angle = 360 * roundNum + diff;
		int fixAngle = currentAngle + angle;

		// 停在块的中间
		int remainder = fixAngle % 360 % sectorAngle;
		// Snaps to a sector middle: fixAngle 1000 gives 1000 % 360 = 280, 280 % 60 = 40, so it
		// becomes 960 + 30 = 990, which is 270 degrees, the middle of 240–300.
		fixAngle = fixAngle - remainder + halfSectorAngle;
		ValueAnimator animator = ValueAnimator.ofInt(currentAngle, fixAngle);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(time);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				int v = (Integer) value.getAnimatedValue();
				// Keeps currentAngle within 0..359 on every frame, even though the animated value
				// runs to several thousand.
				v = (v % 360 + 360) % 360;
				currentAngle = v;
				ViewCompat.postInvalidateOnAnimation(RotatePan.this);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
				// Assumes the direct parent is a LuckPanLayout; the start button is re-enabled and
				// the landing prize is reported only when an end listener has been set.
				if (((LuckPanLayout) getParent()).getAnimationEndListener() != null) {
					((LuckPanLayout) getParent()).setStartBtnEnable(true);
					((LuckPanLayout) getParent()).setDelayTime(500);
					((LuckPanLayout) getParent()).getAnimationEndListener().endAnimation(queryPosition());
				}
			}
		});
		animator.start();
	}

	private class RotatePanGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// SimpleOnGestureListener.onDown returns false, so the down event falls through to
			// View.onTouchEvent, which consumes it because the view is clickable.
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			float cx = (getLeft() + getRight()) * .5f;
			float cy = (getTop() + getBottom()) * .5f;
			float dx = e2.getX() - cx;
			float dy = e2.getY() - cy;
			// The detector passes fling velocities here, not distances, so the fling turns the
			// wheel in the same direction as the finger.
			float scalar = vectorToScalarScroll(distanceX, distanceY, dx, dy);
			// Only the Y axis is used, with currentAngle as start and unbounded limits; setRotate
			// wraps every value the scroller produces.
			scroller.abortAnimation();
			scroller.fling(0, currentAngle, 0,
					(int) scalar / FLING_VELOCITY_DOWNSCALE, 0, 0,
					Integer.MIN_VALUE, Integer.MAX_VALUE);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			float cx = (getLeft() + getRight()) * .5f;
			float cy = (getTop() + getBottom()) * .5f;
			float dx = e2.getX() - cx;
			float dy = e2.getY() - cy;
			float scalar = vectorToScalarScroll(distanceX, distanceY, dx, dy);
			// onScroll distances run from the new point back to the old one, so subtracting the
			// scalar makes the wheel follow the finger.
			setRotate(currentAngle - (int) scalar / FLING_VELOCITY_DOWNSCALE);
			return true;
		}

	}
}
