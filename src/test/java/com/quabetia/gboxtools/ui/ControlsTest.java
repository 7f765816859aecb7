/*
 * Checks two views under Robolectric's native graphics mode, which renders real pixels so that
 * drawn bitmaps can be read. The first test drives ConsoleView through appends, its size cap and
 * its auto-scroll. The second builds Material's ForegroundLinearLayout from attributes and from
 * code and checks where the foreground lands. layout forces an exact size, and draw gives both
 * layouts the same foreground, padding and content, so the bounds and pixels are fixed numbers.
 */
package com.quabetia.gboxtools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gboxTools.config.R;
import com.google.android.material.internal.ForegroundLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    private static void layout(View view, int width, int height) {
        // EXACTLY specs make the view take the given size whatever its content, so the asserted
        // bounds do not depend on the children.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void consoleViewShowsAppendedTextTrimsItAndFollowsItUnlessTouched() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ConsoleView console = new ConsoleView(activity, null);
        // The 200x100 size is smaller than the text added later, so the console has room to
        // scroll.
        activity.setContentView(console, new ViewGroup.LayoutParams(200, 100));
        console.setText("old");
        console.append("a");     // the first write replaces what was there
        console.append("b\r\n");
        assertEquals("ab\r\n", console.getText().toString());

        // Past 8 KiB only the tail is kept, cut after its first line break, then the new text.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            // Each line is 9 chars, eight digits and a line break, so 1000 lines make 9000 chars,
            // past the 8 KiB (8192) cap.
            lines.append(String.format(Locale.ROOT, "%08d\n", i));
        }
        console.reset();
        console.append(lines);
        console.append("tail");
        String kept = console.getText().toString();
        assertTrue(kept.startsWith("00000591\n"));
        assertTrue(kept.endsWith("00000999\ntail"));
        assertEquals(9000 - 591 * 9 + 4, kept.length());
        // With no line break in the tail (hex mode), the first len - 3686 chars go.
        console.reset();
        console.append("41 42 43 ".repeat(1000));
        console.append("44 ");
        kept = console.getText().toString();
        // 9000 chars of the 9-char group are cut to their last 3686, then the 3-char group is
        // added: 3689.
        assertEquals(3686 + 3, kept.length());
        assertTrue(kept.endsWith("42 43 44 "));

        // New text scrolls to the end, but not right after the user touched the console.
        ShadowLooper.idleMainLooper();
        console.scrollTo(0, 0);
        console.append("more\n");
        ShadowLooper.idleMainLooper();
        // The append posts a scroll to the end, which runs only when the looper idles.
        assertTrue(console.getScrollY() > 0);
        console.scrollTo(0, 0);
        long now = SystemClock.uptimeMillis();
        // A touch down counts as user interaction, after which new text leaves the scroll where
        // the user put it.
        console.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        console.scrollTo(0, 0);
        console.append("more\n");
        ShadowLooper.idleMainLooper();
        assertEquals(0, console.getScrollY());
    }

    @Test
    public void foregroundLayoutDrawsItsForegroundAtItsGravityInsideOrOutsideThePadding() {
        // The app theme supplies the attributes the Material layout reads.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

        // From attributes: the drawable, bottom|right, and the area inside the padding.
        ForegroundLinearLayout inside = new ForegroundLinearLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@drawable/tab_home_selected")
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right")
                .addAttribute(com.google.android.material.R.attr.foregroundInsidePadding, "false")
                .build());
        assertNotNull(inside.getForeground());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, inside.getForegroundGravity());
        Bitmap drawn = draw(inside);
        // With padding 10 the inner area is 10 to 90 each way. Bottom|right puts the 20x10
        // drawable at right 90 and bottom 90, so left 70 and top 80.
        assertEquals(new Rect(70, 80, 90, 90), inside.getForeground().getBounds());
        // Over the content: blue where the foreground lies, the red content elsewhere.
        assertEquals(Color.BLUE, drawn.getPixel(80, 85));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        // (80, 95) is below the foreground, in the padding, where the red background shows.
        assertEquals(Color.RED, drawn.getPixel(80, 95));

        // From code: the whole view (the default), top|left.
        ForegroundLinearLayout whole = new ForegroundLinearLayout(context, null);
        whole.setForegroundGravity(Gravity.TOP | Gravity.LEFT);
        drawn = draw(whole);
        // Here the whole 100x100 view is the area, so top|left puts the drawable at 0 to 20 by 0
        // to 10.
        assertEquals(new Rect(0, 0, 20, 10), whole.getForeground().getBounds());
        // (5, 5) lies in the padding yet is covered, since this foreground is not held inside the
        // padded area.
        assertEquals(Color.BLUE, drawn.getPixel(5, 5));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
    }

    /** A 20x10 blue foreground over red content, padding 10, laid out 100x100 and drawn. */
    private static Bitmap draw(ForegroundLinearLayout view) {
        GradientDrawable foreground = new GradientDrawable();
        foreground.setColor(Color.BLUE);
        foreground.setSize(20, 10);
        view.setForeground(foreground);
        // The red background plus a red child filling the padded area make every pixel red except
        // where the foreground draws.
        view.setPadding(10, 10, 10, 10);
        view.setBackgroundColor(Color.RED);
        View content = new View(view.getContext());
        content.setBackgroundColor(Color.RED);
        view.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout(view, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // View.draw paints the background, then the children, then the foreground, so the blue
        // lies on top.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
