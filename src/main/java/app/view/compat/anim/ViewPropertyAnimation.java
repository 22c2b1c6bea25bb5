/*
 * Emulates alpha and transform properties below API 11. Each view gets a zero-length, fill-after
 * Animation whose applyTransformation writes the stored alpha and a matrix into every draw. The
 * matrix is built from rotation, scale and translation. One instance per view is cached in a weak
 * map and replaced when the view's current animation is something else. setTranslationY captures
 * the old bounds, changes the value and invalidates the parent over the union of old and new
 * bounds; setAlpha only invalidates the view.
 */
package app.view.compat.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A subclass of Animation that "duplicates" the (post) honeycomb native View
 * properties in a way that can be used in pre-Honeycomb.
 */
public final class ViewPropertyAnimation extends Animation
{
    /**
     * Parses the legacy SDK string; true only below Honeycomb, which is when ViewPropertyCompat
     * routes its calls here.
     */
    public static final boolean useLegacy = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Weak keys let views be collected; each value holds its view only through a WeakReference, so
     * the value does not keep its own key alive.
     */
    private static final WeakHashMap<View, ViewPropertyAnimation>
        animations = new WeakHashMap<View, ViewPropertyAnimation>();

    private final Camera camera = new Camera();

    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float pivotX;
    private float pivotY;
    private boolean pivotSet;

    private float translationX;
    private float translationY;

    private float scaleX = 1;
    private float scaleY = 1;

    private float alpha = 1;

    private final RectF invalidRect = new RectF();
    private final RectF tempRect = new RectF();

    private final Matrix transformMatrix = new Matrix();

    private final WeakReference<View> viewRef;

    /**
     * Zero duration with fill-after keeps the transformation in effect after the instant animation
     * ends; setAnimation attaches it to the view.
     */
    private ViewPropertyAnimation(final View view)
    {
        this.setDuration(0);
        this.setFillAfter(true);

        view.setAnimation(this);
        this.viewRef = new WeakReference<View>(view);
    }

    public static ViewPropertyAnimation getOrCreate(final View view)
    {
        ViewPropertyAnimation ret = animations.get(view);

        // A cached instance is reused only while it is still the view's animation; if another
        // animation replaced it, a new one is created and attached.
        if (ret == null || ret != view.getAnimation())
        {
            ret = new ViewPropertyAnimation(view);
            animations.put(view, ret);
        }
        return ret;
    }

    /**
     * Order: rotation about the pivot, then scale with a pivot correction, then translation. The
     * pivot defaults to the view's centre. Example: w=100, pivotX=50, sx=2 gives dpx =
     * -(50/100)*(200-100) = -50, so x=50 scales to 100 and shifts back to 50, keeping the pivot
     * fixed.
     */
    private void applyMatrix(final Matrix m, final View view)
    {
        final float w = view.getWidth();
        final float h = view.getHeight();

        final float pivotX = this.pivotSet ? this.pivotX : w / 2;
        final float pivotY = this.pivotSet ? this.pivotY : h / 2;

        final float rx = this.rotationX;
        final float ry = this.rotationY;
        final float rz = this.rotationZ;

        if (!(rx == 0 && ry == 0 && rz == 0))
        {
            final Camera c = this.camera;

            c.save();
            c.rotateX(rx);
            c.rotateY(ry);
            c.rotateZ(-rz);
            c.getMatrix(m);
            c.restore();

            // Pre and post translation move the pivot to the origin for the camera rotation and
            // then back.
            m.preTranslate(-pivotX, -pivotY);
            m.postTranslate(pivotX, pivotY);
        }

        final float sx = this.scaleX;
        final float sy = this.scaleY;

        if (!(sx == 1 && sy == 1))
        {
            m.postScale(sx, sy);

            final float dpx = -(pivotX / w) * ((sx * w) - w);
            final float dpy = -(pivotY / h) * ((sy * h) - h);
            m.postTranslate(dpx, dpy);
        }

        m.postTranslate(this.translationX, this.translationY);
    }

    /**
     * Maps the view's local rect through the current matrix and offsets it into parent
     * coordinates; edges are swapped when a negative scale inverts them.
     */
    private void computeBounds(final RectF bounds, final View view)
    {
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        final Matrix tm = this.transformMatrix;

        tm.reset();
        this.applyMatrix(tm, view);
        tm.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        if (bounds.right < bounds.left)
        {
            final float left = bounds.right;
            bounds.right = bounds.left;
            bounds.left = left;
        }
        if (bounds.bottom < bounds.top)
        {
            final float top = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = top;
        }
    }

    private void invalidateBounds()
    {
        final View view = this.viewRef.get();

        // Without a view or a parent there is nothing to repaint.
        if (view == null || view.getParent() == null)
            return;

        final RectF newRect = this.tempRect;
        this.computeBounds(newRect, view);

        // The union with the rect captured before the change repaints both the old and the new
        // area; floor and ceil below round outward.
        newRect.union(this.invalidRect);

        final View parent = (View) view.getParent();
        parent.invalidate(
            (int) Math.floor(newRect.left),
            (int) Math.floor(newRect.top),
            (int) Math.ceil(newRect.right),
            (int) Math.ceil(newRect.bottom)
        );
    }

    /**
     * Must run before a property changes, so that invalidRect holds the pre-change bounds.
     */
    private void captureBounds()
    {
        final View view = this.viewRef.get();

        if (view == null)
            return;

        this.computeBounds(this.invalidRect, view);
    }

    /**
     * Alpha does not move the bounds, so invalidating the view itself is enough.
     */
    public void setAlpha(final float a)
    {
        if (this.alpha != a)
        {

            this.alpha = a;

            final View view = this.viewRef.get();
            if (view != null)
                view.invalidate();
        }
    }

    /**
     * Ignores interpolatedTime; the same stored state is applied on every frame.
     */
    @Override
    protected void applyTransformation(
            final float interpolatedTime,
            final Transformation t)
    {
        final View view = this.viewRef.get();

        if (view == null)
            return;

        t.setAlpha(this.alpha);
        this.applyMatrix(t.getMatrix(), view);
    }

    /**
     * Capture, set, invalidate: without the capture the old area would not be repainted.
     */
    public void setTranslationY(final float ty)
    {
        if (this.translationY != ty)
        {
            this.captureBounds();
            this.translationY = ty;
            this.invalidateBounds();
        }
    }

}
