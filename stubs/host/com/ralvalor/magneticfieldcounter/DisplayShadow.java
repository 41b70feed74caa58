/*
 * The host's display for DrawView under Robolectric: a SurfaceView shadow whose holder has a
 * valid Surface and hands out a Canvas on one screen-sized Bitmap, which keeps the last frame.
 * Only this holder's Surface is valid; other Surfaces stay as Robolectric makes them.
 */
package com.ralvalor.magneticfieldcounter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DisplayShadow extends ShadowSurfaceView {
	/** The screen that frames are drawn on; set its size before the view is built. */
	public static Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
	/** Frames posted so far. */
	public static volatile int frames;

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * Robolectric's own fake holder returns a null surface and a null canvas and ignores posts,
	 * while this one draws into the shared screen bitmap and counts every post in frames.
	 */
	static class Holder extends FakeSurfaceHolder {
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			// A Surface's canvas has no density, so bitmaps draw at their own pixel size.
			Canvas canvas = new Canvas(screen);
			canvas.setDensity(Bitmap.DENSITY_NONE);
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}
	}
}
