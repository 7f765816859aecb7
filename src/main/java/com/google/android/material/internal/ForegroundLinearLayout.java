/*
 * A LinearLayoutCompat that paints one drawable on top of its children. The constructor reads the
 * drawable, its gravity and the padding flag from attributes. onSizeChanged and onLayout only
 * raise foregroundBoundsChanged, and the next draw turns that flag into the drawable's bounds
 * before painting it after the content. The state, hotspot and jump hooks pass view state on to
 * the drawable. The callback set in setForeground, together with verifyDrawable, lets the drawable
 * animate and invalidate the view.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * View that draws one foreground drawable over its content. The drawable is placed by its
 * foreground gravity, within either the full bounds or the padded area.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {
    private Drawable foreground;
    /**
     * Both rects are reused by draw, so no Rect is allocated per frame. selfBounds holds the area
     * the drawable is placed in, and overlayBounds holds where it lands.
     */
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    /**
     * By default the foreground stretches over the whole area.
     */
    private int foregroundGravity = Gravity.FILL;
    /**
     * True measures the foreground area from the view edges; false keeps it inside the padding.
     */
    protected boolean mForegroundInPadding = true;
    /**
     * Set by size or layout changes. draw recomputes the foreground bounds only while this is set.
     */
    boolean foregroundBoundsChanged = false;

    /**
     * Constructor used for XML inflation; it passes a default style attribute of 0 on to the
     * three-argument form.
     */
    public ForegroundLinearLayout(Context paramContext, AttributeSet paramAttributeSet)
    {
        this(paramContext, paramAttributeSet, 0);
    }

    public ForegroundLinearLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        // Reads gravity, the foreground drawable and the padding flag, then recycles the array.
        TypedArray localTypedArray = ThemeEnforcement.obtainStyledAttributes(paramContext, paramAttributeSet, R.styleable.ForegroundLinearLayout, paramInt, 0);
        this.foregroundGravity = localTypedArray.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable localDrawable = localTypedArray.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        // Going through setForeground, not the field, attaches the callback, sets the drawable's
        // state and clears the not-drawing flag.
        if (localDrawable != null) {
            setForeground(localDrawable);
        }
        this.mForegroundInPadding = localTypedArray.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        localTypedArray.recycle();
    }

    public void draw(Canvas paramCanvas)
    {
        // Drawing after super puts the foreground above the content.
        super.draw(paramCanvas);
        Drawable localDrawable = this.foreground;
        if (localDrawable != null)
        {
            // Bounds are recomputed lazily, on the first draw after a change, and then the flag is
            // cleared.
            if (this.foregroundBoundsChanged)
            {
                this.foregroundBoundsChanged = false;
                Rect localRect1 = this.selfBounds;
                Rect localRect2 = this.overlayBounds;
                // Width and height come from the view's own edges, so the rect is in local
                // coordinates from 0,0. For example, a view laid out from left 10 to right 110
                // gets width 100.
                int width = getRight() - getLeft();
                int height = getBottom() - getTop();
                if (this.mForegroundInPadding) {
                    localRect1.set(0, 0, width, height);
                } else {
                    // With width 100, height 50 and padding 8 on every side, the rect is
                    // 8,8,92,42.
                    localRect1.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
                }
                // Places a rect of the drawable's intrinsic size inside localRect1 and writes it
                // to localRect2. With FILL it takes the whole rect.
                Gravity.apply(this.foregroundGravity, localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight(), localRect1, localRect2);
                // Bounds are set only here, so they change only on the first draw after a size
                // change or a changed layout.
                localDrawable.setBounds(localRect2);
            }
            localDrawable.draw(paramCanvas);
        }
    }

    @TargetApi(21)
    public void drawableHotspotChanged(float paramFloat1, float paramFloat2)
    {
        super.drawableHotspotChanged(paramFloat1, paramFloat2);
        Drawable localDrawable = this.foreground;
        if (localDrawable != null) {
            // Lets ripple-style foregrounds follow the touch point.
            localDrawable.setHotspot(paramFloat1, paramFloat2);
        }
    }

    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        Drawable localDrawable = this.foreground;
        // Only stateful drawables get the view's drawable state, such as pressed or focused, so
        // they can change how they look.
        if ((localDrawable != null) && (localDrawable.isStateful())) {
            this.foreground.setState(getDrawableState());
        }
    }

    public Drawable getForeground()
    {
        return this.foreground;
    }

    public int getForegroundGravity()
    {
        return this.foregroundGravity;
    }

    public void jumpDrawablesToCurrentState()
    {
        // Ends any state transition of the foreground at once, as super does for the view's own
        // drawables.
        super.jumpDrawablesToCurrentState();
        Drawable localDrawable = this.foreground;
        if (localDrawable != null) {
            localDrawable.jumpToCurrentState();
        }
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        // paramBoolean is true when this view's size or position changed in this layout pass.
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        // OR keeps a pending change flagged through later unchanged layout passes until draw
        // consumes it.
        this.foregroundBoundsChanged |= paramBoolean;
    }

    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        // A size change always moves the edges the bounds are measured from, so the flag is set
        // unconditionally.
        this.foregroundBoundsChanged = true;
    }

    /**
     * Replacing the drawable detaches the old one's callback and scheduled frames, so it can no
     * longer invalidate this view.
     */
    public void setForeground(Drawable paramDrawable)
    {
        Drawable localDrawable = this.foreground;
        // Setting the same drawable again does nothing: no layout and no invalidation.
        if (localDrawable != paramDrawable)
        {
            if (localDrawable != null)
            {
                localDrawable.setCallback(null);
                unscheduleDrawable(this.foreground);
            }
            this.foreground = paramDrawable;
            if (paramDrawable != null)
            {
                // A view flagged as not drawing may skip draw(). Clearing the flag lets the
                // foreground paint.
                setWillNotDraw(false);
                // The view becomes the drawable's callback, and verifyDrawable accepts exactly
                // this drawable.
                paramDrawable.setCallback(this);
                if (paramDrawable.isStateful()) {
                    // Gives the new drawable the current pressed or focused state at once, instead
                    // of waiting for the next state change.
                    paramDrawable.setState(getDrawableState());
                }
                if (this.foregroundGravity == Gravity.FILL)
                {
                    Rect localRect = new Rect();
                    paramDrawable.getPadding(localRect);
                }
            }
            else
            {
                // With no foreground left, the view goes back to not drawing itself.
                setWillNotDraw(true);
            }
            // requestLayout lets onLayout flag the bounds again when the layout changes.
            // invalidate schedules the redraw that shows or removes the drawable.
            requestLayout();
            invalidate();
        }
    }

    public void setForegroundGravity(int paramInt)
    {
        int current = this.foregroundGravity;
        if (current != paramInt)
        {
            int gravity = paramInt;
            // A missing horizontal gravity gets START and a missing vertical gravity gets TOP. For
            // example, CENTER_VERTICAL becomes START | CENTER_VERTICAL.
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & paramInt) == 0) {
                gravity = paramInt | Gravity.START;
            }
            paramInt = gravity;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                paramInt = gravity | Gravity.TOP;
            }
            this.foregroundGravity = paramInt;
            if ((paramInt == Gravity.FILL) && (this.foreground != null))
            {
                Rect localRect = new Rect();
                this.foreground.getPadding(localRect);
            }
            // Only a layout is requested here; no invalidate follows a gravity change.
            requestLayout();
        }
    }

    protected boolean verifyDrawable(Drawable paramDrawable)
    {
        // Without this, the foreground could not schedule animations or invalidate this view.
        return (super.verifyDrawable(paramDrawable)) || (paramDrawable == this.foreground);
    }
}
