/*
 * Surface view that loops a frame animation from drawable resource ids on a background thread,
 * optionally drawing a flag icon over each frame. setResourceIdList must be called before the
 * surface is created, because the creation callback reads both the id list and the cache. On
 * creation the first frame is drawn at once; a thread then decodes, caches and draws frames at a
 * fixed interval until surfaceDestroyed interrupts it. Frames are cached through soft references,
 * so the runtime may reclaim them and they are decoded again.
 */
package com.zenririo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.tinmanpublic.R;
import com.zenririo.userCenter.userCenter;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AnimationImageView extends SurfaceView {

	private SurfaceHolder holder;
	protected Thread thread;
	protected int[] imgResourceIdList;

	/**
	 * Frame cache keyed by the index as a string, e.g. "3". setResourceIdList replaces it whole.
	 */
	protected HashMap<String, SoftReference<Bitmap>> SoftReference_map;

	/**
	 * Read by the drawing thread on every frame, so changing it shows or hides the flag from the
	 * next frame on.
	 */
	public boolean isDrapFlagImage = false;
	protected Bitmap bitmap_FlagImage=null;
	/**
	 * Index of the next frame to draw. addIndex wraps it back to 0, and both the UI callback and
	 * the drawing thread write it.
	 */
	protected int crrentIndex = 0;
	/**
	 * Delay between frames in milliseconds; 66 gives about 15 frames per second.
	 */
	protected int jiange_msecond = 66;

	public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public AnimationImageView(Context context) {
		super(context);
		Init();
	}

	protected Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Canvas canvas =  null;
			try {
				// 标记图标的绘制位置
				int flag_left = Common.getPx(75);
				// Flag offsets are converted to pixels by Common.getPx once per thread run.
				int flag_top = Common.getPx(25);

				while (!Thread.currentThread().isInterrupted()) {
					Bitmap btBitmap=null;
					// A cached entry whose bitmap was reclaimed is decoded and cached again. A
					// frame that fails to decode is skipped without sleeping, going straight to
					// the next index.
					if (SoftReference_map
							.containsKey(String.valueOf(crrentIndex))) {
						SoftReference<Bitmap> softReference = SoftReference_map.get(String.valueOf(crrentIndex));
						btBitmap = softReference.get();
						if(btBitmap==null)
						{
							btBitmap = BitmapFactory.decodeResource(getResources(), imgResourceIdList[crrentIndex]);
							if(btBitmap!=null)
							{
								SoftReference_map.put(String.valueOf(crrentIndex),
										new SoftReference<Bitmap>(btBitmap));
							}
							else
							{
								addIndex();
								
								continue;
							}
						}
					} else {
						btBitmap = BitmapFactory.decodeResource(getResources(), imgResourceIdList[crrentIndex]);
						if (btBitmap != null) {
							SoftReference_map.put(String.valueOf(crrentIndex),
									new SoftReference<Bitmap>(btBitmap));
						}
						else
						{
							addIndex();
							continue;
						}
					}
					// If the surface is gone, lockCanvas may return null; the exception that
					// follows ends the loop through the outer catch.
					canvas = holder.lockCanvas();
					// CLEAR mode wipes the previous frame, so the translucent surface shows no
					// stale pixels where the new bitmap is transparent.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

					canvas.drawBitmap(btBitmap, 0.0f, 0.0f, null);

					if (isDrapFlagImage)
					{
						if(bitmap_FlagImage==null)
						{
							// The flag icon is decoded on first use and reused for later frames.
							bitmap_FlagImage = BitmapFactory.decodeResource(getResources(), R.drawable.uc_icon_new);
						}
						if(bitmap_FlagImage!=null)
						{
							canvas.drawBitmap(bitmap_FlagImage, flag_left, flag_top, null);
						}
					}
					holder.unlockCanvasAndPost(canvas);
					// Reset so the outer catch cannot post a canvas that was already posted.
					canvas=null;
					addIndex();
					try {
						// An interrupt during sleep ends the loop here; an interrupt at any other
						// point is caught by the loop condition.
						Thread.sleep(jiange_msecond);;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (Exception e) {
				// Any failure stops the animation; a canvas still locked is posted so the surface
				// is not left locked.
				if (holder != null && canvas!=null)
					holder.unlockCanvasAndPost(canvas);
			}
		}
	};

	protected void Init() {
		Log.d("test", "AnimationImageView-Init");
		// Drawn above the window with a translucent format, so transparent parts of frames show
		// what lies beneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Stops the drawing thread; cached frames stay in the map.
				if (thread != null)
					thread.interrupt();
			}

			@SuppressWarnings("unused")
			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				Log.d("test", "AnimationImageView-surfaceCreated");
				// Restarts from frame 0 each time the surface is created, e.g. when the view is
				// shown again.
				crrentIndex = 0;
				Bitmap btBitmap = null;
				// Draws frame 0 at once so something is visible before the thread starts. On
				// success the index moves to 1, or back to 0 with a single frame.
				if (!SoftReference_map
						.containsKey(String.valueOf(crrentIndex))) {
					btBitmap = BitmapFactory.decodeResource(getResources(),
							imgResourceIdList[crrentIndex]);
					if (btBitmap != null) {
						SoftReference_map.put(String.valueOf(crrentIndex),
								new SoftReference<Bitmap>(btBitmap));
					}
				}
				else
				{
					btBitmap=SoftReference_map.get(String.valueOf(crrentIndex)).get();
				}

				if (btBitmap != null) {
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						canvas.drawBitmap(btBitmap, 0.0f, 0.0f, null);
						holder.unlockCanvasAndPost(canvas);
						addIndex();
					}
				}
				// A new thread is started for each surface creation; surfaceDestroyed interrupted
				// the previous one.
				thread = new Thread(runnable);
				thread.start();

				// Each creation also updates the user-center button's new flag: refreshed when
				// logged in, otherwise set to true.
				if (userCenter.getLoginState())
					TinmanUsercenterButton.refreshNewFlag();
				else
					TinmanUsercenterButton.ChangeNewState(true);
			}
		});
	}

	/**
	 * A null list keeps the old index and cache. A non-null list restarts at frame 0 with an empty
	 * cache.
	 */
	public void setResourceIdList(int[] imgList) {
		this.imgResourceIdList = imgList;
		if (imgList != null) {
			crrentIndex = 0;
			SoftReference_map = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	protected void addIndex() {
		crrentIndex++;
		// Wraps after the last index; e.g. with 4 frames, index 3 goes to 0.
		if (crrentIndex > (imgResourceIdList.length - 1)) {
			crrentIndex = 0;
		}
	}
}
