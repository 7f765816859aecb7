package com.quabetia.gboxtools.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gboxTools.config.R;

/**
 * Console panel that keeps a single child (a horizontal scroller wrapping one TextView), trims old
 * output once it grows large, and follows new output unless the user touched it recently.
 */
public class ConsoleView extends ScrollView {

  private boolean firstWrite = true;

  private long lastTouchTime;

  private TextView textView;

  public ConsoleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    textView = new TextView(context);
     textView.setHorizontallyScrolling(false);
    textView.setMaxEms(60);
    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
    horizontalScrollView.addView(textView);
    horizontalScrollView.setHorizontalScrollBarEnabled(false);
    setScrollbarFadingEnabled(false);
    // super.addView is used because a ScrollView accepts only one direct child.
    super.addView(horizontalScrollView);

    DisplayMetrics metrics = getResources().getDisplayMetrics();
        int textsize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        // setTextSize takes sp, so dividing the pixel dimension by scaledDensity keeps the font
        // from being scaled twice.
        textView.setTextSize(textsize /  metrics.scaledDensity);
    setTextColor(getResources().getColor(R.color.black));
    setBackgroundColor(getResources().getColor(R.color.white));
    reset();
  }

  public void append(final CharSequence text) {
    CharSequence mtext = textView.getText();
    int len = mtext.length();
    // Past 8192 chars, at most the last 3686 old chars are kept. With len 9000 the scan starts at
    // 5314, and everything up to and including the first line break found there (a two-char pair
    // counts as one) is dropped before the new text is added; with no line break there (hex mode),
    // the first len - 3686 chars are dropped.
    if(len > 8*1024){
      // keep only the tail, cut at the first line break found in it
      StringBuilder builder= new StringBuilder();
      builder.append(mtext);
      int cut = len-3686;
      for(int i = len-3686;i<len;i++){
        if(mtext.charAt(i) == '\n' ||   mtext.charAt(i) == '\r' ) {
          i++;
          if(i < len && (mtext.charAt(i) == '\n' ||   mtext.charAt(i) == '\r' )){
            i++;
          }
          cut = i;
          break;
        }

      }
      builder.replace(0, cut,"");
      builder.append(text.toString());
      textView.setText(builder);
    }else if(firstWrite){
      // The first write replaces whatever the view held instead of appending to it.
      textView.setText(text);
      firstWrite = false;
    }else{
      textView.append(text);
    }

    // Auto-scroll only when no touch was seen for over 4 s. Posting runs it after the new text is
    // laid out.
    if (System.currentTimeMillis() - lastTouchTime > 4000) {
      post(new Runnable() {
        @Override
        public void run() {
          fullScroll(FOCUS_DOWN);
        }
      });
    }
  }

  public void reset() {
    textView.setText("");
    firstWrite = true;
    lastTouchTime = System.currentTimeMillis() - 4000; // 初始时是否显示底部
  }

  public CharSequence getText() {
    return textView.getText();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    lastTouchTime = System.currentTimeMillis();
    Context context = getContext();
    // The hosting Activity gets the touch first. Scrolling handles it only if the Activity does
    // not consume it.
    return (context instanceof Activity && ((Activity) context).onTouchEvent(ev))
        || super.onTouchEvent(ev);
  }

  @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
    textView.setBackgroundColor(color);
  }

  public void setText(CharSequence text) {
    textView.setText(text);
  }

  public void setTextColor(int color) {
    textView.setTextColor(color);
  }
}
