/*
 * Draws a filled circle with a stroked glyph on top. Colours and glyph depend only on whether the
 * view's id equals confirm_button, and the view keeps no other state than its reused paint and
 * path.
 */
package com.branoro.videorecord.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.videorecord.R;

/**
 * The round button shown after a shot: "confirm" (id confirm_button, a tick) or "cancel" (a back
 * arrow).
 */
public class TypeButton extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();

  public TypeButton(Context context) {
    this(context, null);
  }

  public TypeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Asks for a 72 dp square converted to pixels, for example 216 px at density 3, which
    // resolveSize may shrink or replace per the parent's spec.
    int size = (int) (getResources().getDisplayMetrics().density * 72);
    setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    boolean confirm = getId() == R.id.confirm_button;
    float cx = getWidth() / 2f;
    float cy = getHeight() / 2f;
    // The radius is 90% of half the shorter side, so the circle fits a non-square view; 200x160
    // gives min(100, 80) * 0.9 = 72.
    float r = Math.min(cx, cy) * 0.9f;
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(confirm ? Color.WHITE : 0xEEDCDCDC);
    canvas.drawCircle(cx, cy, r, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(r / 10);
    paint.setColor(confirm ? 0xFF00CC00 : Color.BLACK);
    // The path object is reused on every draw, so reset drops the previous glyph.
    path.reset();
    if (confirm) {
      path.moveTo(cx - r / 2, cy);
      path.lineTo(cx - r / 8, cy + r / 3);
      path.lineTo(cx + r / 2, cy - r / 3);
    } else {
      path.moveTo(cx - r / 6, cy - r / 3);
      path.lineTo(cx - r / 2, cy);
      path.lineTo(cx - r / 6, cy + r / 3);
      path.moveTo(cx - r / 2, cy);
      path.lineTo(cx + r / 2, cy);
    }
    canvas.drawPath(path, paint);
  }
}
