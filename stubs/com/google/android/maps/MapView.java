// A plain stand-in for the maps library's MapView, which can't be had here (it renders a map
// service's tiles). It draws a plain tile grid with the overlays above it, places child views at
// their points, pans with a drag, zooms with built-in zoom buttons and passes taps to the
// overlays. Its projection is Web-Mercator pixels around the centre at the zoom level.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 2;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Paint gridPaint = new Paint();
	private ZoomControls zoomControls;
	private float lastX, lastY, downX, downY;
	private boolean panning;
	/** Draws still to come after a drag ends, so that overlays see the map standing still. */
	private int settleDraws;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double[] c = world(center), p = world(in);
			out.set((int) Math.round(p[0] - c[0] + getWidth() / 2.0), (int) Math.round(p[1] - c[1] + getHeight() / 2.0));
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double[] c = world(center);
			double size = 256.0 * (1 << zoom);
			double lng = (c[0] + x - getWidth() / 2.0) / size * 360 - 180;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (c[1] + y - getHeight() / 2.0) / size))));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gridPaint.setColor(0xFFB8B0A0);
	}

	/** World pixel coordinates of a point at the current zoom. */
	private double[] world(GeoPoint g) {
		double size = 256.0 * (1 << zoom);
		double lat = Math.toRadians(Math.max(-85, Math.min(85, g.getLatitudeE6() / 1E6)));
		return new double[] { (g.getLongitudeE6() / 1E6 + 180) / 360 * size,
				(1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size };
	}

	void moveTo(GeoPoint newCenter, int newZoom) {
		center = newCenter;
		zoom = newZoom;
		requestLayout();
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			// The buttons stay shown, where the maps library shows them on touch and hides them
			// again.
			addView(zoomControls);
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Children with map layout params sit bottom-centre on their point; the zoom buttons at the bottom. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point(getWidth() / 2, getHeight());
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				projection.toPixels(((LayoutParams) child.getLayoutParams()).point, p);
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		double[] c = world(center);
		float x0 = (float) -((((c[0] - getWidth() / 2.0) % 256) + 256) % 256);
		float y0 = (float) -((((c[1] - getHeight() / 2.0) % 256) + 256) % 256);
		for (float x = x0; x < getWidth(); x += 256) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (float y = y0; y < getHeight(); y += 256) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
		if (settleDraws > 0) {
			settleDraws--;
			postInvalidate();
		}
	}

	/** Overlays see each touch first (topmost first); a drag pans, a tap goes to onTap of the overlays. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--) {
			if (copy.get(i).onTouchEvent(event, this)) {
				invalidate();
				return true;
			}
		}
		float x = event.getX(), y = event.getY();
		// Only a one-finger drag pans; there is no pinch or double-tap zoom, unlike the maps
		// library.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			panning = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				panning = true;
			}
			if (panning) {
				moveTo(projection.fromPixels(Math.round(getWidth() / 2f + lastX - x), Math.round(getHeight() / 2f + lastY - y)), zoom);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!panning) {
				GeoPoint point = projection.fromPixels((int) x, (int) y);
				for (int i = copy.size() - 1; i >= 0 && !copy.get(i).onTap(point, this); i--) {
				}
			}
			settleDraws = 2;
			invalidate();
			break;
		}
		return true;
	}

	/** Places a child view at a point of the map; only bottom-centre alignment is used by the app. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public static final int MODE_MAP = 0;

		public int mode = MODE_MAP;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			// The alignment is ignored and children always sit bottom-centre, where the maps
			// library honours it.
			this.point = point;
		}
	}
}
