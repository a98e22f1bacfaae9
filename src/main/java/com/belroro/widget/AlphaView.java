/*
 * Draws a vertical index strip of 28 characters (a star, '#', then A to Z) in equal slots and
 * turns touches into slot picks. onMeasure fixes the slot height from the given height and sizes
 * the text to it. onTouchEvent maps the touch's Y to a slot, stores it in currentSelected and asks
 * for a redraw. onDraw then paints every character gray, and the current one orange while pressed.
 * A registered OnRulerChangedListener hears each newly reached slot and the finger lifting.
 */
package com.belroro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AlphaView extends TextView {

    private Paint paint;

    private char[] text = new char[]{'★','#','A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y','Z'};
    /**
     * Slot last hit by a touch, drawn highlighted; selected is the slot last reported to the
     * listener, and -1 in either means none.
     */
    int currentSelected = -1;
    private float selectionHeight;
    private float height;
    private float width;
    private int selected = -1;
    private boolean isPressed = false;
    private OnRulerChangedListener listener;


    public AlphaView(Context context) {
        this(context, null);

    }

    public AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        paint = getPaint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    public void setOnRulerChangedListener(OnRulerChangedListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each character's baseline sits at the bottom of its slot: with 20 px slots the star is
        // drawn at y 20 and '#' at y 40.
        float startY = 0;
        for (int i = 0; i < text.length; i++) {
            startY += selectionHeight;
            String alpha = text[i] + "";
            paint.setColor(Color.GRAY);
            if (isPressed && i == currentSelected) {
                paint.setColor(Color.parseColor("#F9830B"));
            }
            canvas.drawText(alpha, width / 2, startY, paint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 560 px height over 28 characters gives 20 px slots, and the line after
        // sets 16 px text.
        selectionHeight = height / text.length;
        // Width is one 'W' at the paint's current text size plus 14 px of margin.
        width = paint.measureText("W") + 14;
        paint.setTextSize((int) (selectionHeight * 0.8));
        setMeasuredDimension((int) width, (int) height);
    }

    /**
     * Clears the pressed highlight and redraws, while the last slot stays in currentSelected.
     */
    public void updateText() {
        isPressed = false;
        invalidate();
    }

    public interface OnRulerChangedListener {
        void onActionChanged(boolean isPressed);

        void onTextChanged(char changedChar);

        void onSearchPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isPressed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isPressed = false;
            selected = -1;

            if (listener != null) {
                listener.onActionChanged(isPressed);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isPressed = true;
        }
        // Only touches strictly inside the height pick a slot: y 45 with 20 px slots gives index
        // 2, 'A'. The clamp keeps the index at most 27. Outside, the highlight is dropped and the
        // previous slot is kept.
        if (event.getY() > 0 && event.getY() < height) {
            currentSelected = (int) (event.getY() / selectionHeight);

            currentSelected = Math.min(currentSelected, text.length - 1);

        } else {
            isPressed = false;
        }

        // Fires only when the index changes, so dragging within one slot reports a character once;
        // resetting selected to -1 on UP makes the next touch report again, and the lift itself
        // reports nothing.
        if (listener != null && currentSelected != selected && event.getAction() != MotionEvent.ACTION_UP) {
            selected = currentSelected;
            listener.onTextChanged(text[selected]);
        }

        // A touch left of the view also drops the highlight, though the slot pick and report above
        // still apply.
        if (event.getX() < 0) {
            isPressed = false;
        }
        invalidate();
        return super.onTouchEvent(event);
    }
}
