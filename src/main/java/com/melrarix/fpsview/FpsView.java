/*
 * Counts frames from frame callbacks that it posts again on every frame, only between attach and
 * detach. It writes the rate once at least one second has passed since the window began. The rate
 * is frames divided by the time actually elapsed, so late frames lower it.
 */
package com.melrarix.fpsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.widget.TextView;

/**
 * Shows the frames drawn per second, counted from the Choreographer's frames and refreshed about
 * once a second while the view is attached.
 */
public class FpsView extends TextView implements Choreographer.FrameCallback {
	
	private static final long SECOND_NANOS = 1000000000L;
	
	/**
	 * -1 means no reference frame yet; the next frame only sets the start and is not counted.
	 */
	private long startNanos = -1;
	private int frames = 0;
	
	public FpsView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setText("-- FPS");
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resetting on each attach keeps a gap spent detached out of the first window.
		startNanos = -1;
		Choreographer.getInstance().postFrameCallback(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		Choreographer.getInstance().removeFrameCallback(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void doFrame(long _frameTimeNanos) {
		if (startNanos < 0) {
			startNanos = _frameTimeNanos;
			frames = 0;
		} else {
			frames++;
			long elapsed = _frameTimeNanos - startNanos;
			if (elapsed >= SECOND_NANOS) {
				// Worked example: 63 frames over 1,008,000,000 ns gives 62.5, which rounds to 63;
				// the double cast keeps the int multiply from overflowing.
				setText(Math.round(frames * (double) SECOND_NANOS / elapsed) + " FPS");
				startNanos = _frameTimeNanos;
				frames = 0;
			}
		}
		// A posted frame callback runs only once, so it must be posted again to see the next
		// frame.
		Choreographer.getInstance().postFrameCallback(this);
	}
}
