/*
 * A two-state toggle view drawn from the on_btn and off_btn bitmaps. Lifting a finger becomes
 * performClick, which flips the checked flag, redraws and then calls the listener. setChecked
 * changes the state and redraws without calling the listener, so code that sets the state itself
 * gets no callback. The view is sized from the on bitmap.
 */
package com.alvilix.driver.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvilix.driver.R;

/**
 * 开关控件：点击切换 on_btn / off_btn
 * 
 */
public class WiperSwitch extends View {
	/**
	 * Both bitmaps are decoded once in the constructor and reused on every draw.
	 */
	private Bitmap onBitmap, offBitmap;
	private boolean checked = false;
	private OnChangedListener listener;

	/**
	 * Called after each user toggle, with the new state.
	 */
	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WiperSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.on_btn);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.off_btn);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the on bitmap's size, which resolveSize then fits to the parent's limits;
		// off_btn is drawn at the same origin without scaling.
		setMeasuredDimension(resolveSize(onBitmap.getWidth(), widthMeasureSpec),
				resolveSize(onBitmap.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(checked ? onBitmap : offBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP toggles, so a press that drags still toggles when released. Returning
		// true for every event keeps the rest of the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	// 点击切换状态并通知监听
	@Override
	public boolean performClick() {
		// The flag flips before the listener runs, so the listener sees the new value.
		// super.performClick then runs any ordinary click listener.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
		return super.performClick();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置状态，不通知监听
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}
}
