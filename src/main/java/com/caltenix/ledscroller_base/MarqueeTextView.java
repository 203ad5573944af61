/*
 * Draws a string as an animated LED-style marquee, either scrolled in one of four directions or
 * shown one wrapped line at a time. setText builds a Spannable, optionally with alternating
 * colours, and a StaticLayout whose width depends on the mode; every setter that changes
 * appearance calls setText again to rebuild them. onDraw fills the background with the inactive
 * colour and advances the animation by the static deltaTime, which must be set from outside before
 * each frame because this view never changes it. onSizeChanged derives the text size from the view
 * height and rebuilds the layout.
 */
package com.caltenix.ledscroller_base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

public class MarqueeTextView extends View {
    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int mWidth = 0;
    private int mHeight = 0;
    private Paint paint;
    private String text;
    private boolean mUseMultiColor = false;
    /**
     * Direction values compared against mScrollDir; any other value leaves the text still in
     * scroll mode.
     */
    public static int ScrollDirNone = 0;
    public static int ScrollDirLeft = 1;
    public static int ScrollDirRight = 2;
    public static int ScrollDirUp = 3;
    public static int ScrollDirDown = 4;
    private int mTextActiveColor;
    private int mTextAlternateColor;
    private int mTextInactiveColor;

    private long startTime;
    private float mTextScrollPosX = 0;
    private float mTextScrollPosY = 0;
    /**
     * Distance moved per unit of deltaTime when scrolling; it also shortens the blink interval, so
     * with 18 a line changes every 0.775 units.
     */
    private float mTextScrollSpeed = 18.0f;
    private int mTextBlinkLine = 0;
    /**
     * Accumulates deltaTime until it passes the blink interval, then resets to zero.
     */
    private float mAnimAccum = 0;
    public static int AnimEffectNone = 0;
    public static int AnimEffectScroll = 1;
    public static int AnimEffectBlink = 2;

    private Spannable mSpannable;
    private StaticLayout mLayout;

    private int mScrollDir = ScrollDirLeft;
    private int mEffectType = AnimEffectScroll;

    private void init() {
        mTextActiveColor = 0xfffa4202;
        mTextInactiveColor = 0xff220000;
        paint = new Paint();
        paint.setColor(mTextActiveColor);
        paint.setTextSize(14);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Runs before any size is known, so the layout is rebuilt later by onSizeChanged.
        setText("Error: No Text Available");
    }

    public void setText(String t) {
        if(text != null) {
            // Only a different string resets the animation, so setters that reapply the same text
            // keep the current scroll position; the text restarts at the right edge.
            if(!t.equals(text)) {
                // we have a new string from our parent, so reset the text blink code to have a smooth transition
                mTextScrollPosX = mWidth;
                mTextScrollPosY = 0;
                mTextBlinkLine = 0;
                mAnimAccum = 0;
            }
        }

        // default to regular text
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(mTextActiveColor);
        mSpannable = new SpannableString(t);
        mSpannable.setSpan(fcs1,0,t.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // go through each character and try to apply the alternate color every 2 characters
        int j = 0;
        if(mUseMultiColor)
        {
            for(int k = 0; k < t.length(); k++) {
                char c = t.charAt(k);
                if( Character.isWhitespace(c) || Character.isIdentifierIgnorable(c) || Character.isISOControl(c) ) {
                    // ignore spaces and special characters, just keep track of them
                    j++;
                }
                else {
                    // perform the box highlighting effect
                    if( ((k + j) % 2) == 0 ) {
                        // apply the alternate color
                        ForegroundColorSpan fcs2 = new ForegroundColorSpan(mTextAlternateColor);
                        mSpannable.setSpan(fcs2,k,k+1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }

        TextPaint tp = new TextPaint();
        tp.setTextSize(paint.getTextSize());
        tp.setColor(mTextActiveColor);
        tp.setAntiAlias(true);
        tp.setFakeBoldText(true);
        tp.setStyle(Paint.Style.FILL);
        tp.setTextAlign(Paint.Align.LEFT);
        // using a multi-line text view to support word wrap
        if(mScrollDir == ScrollDirDown || mScrollDir == ScrollDirUp || mEffectType == AnimEffectBlink) {
            // if we are trying to do vertical scrolling or blinking, wrap text at the maximum size and center it
            mLayout = new StaticLayout(mSpannable,tp,mWidth, Layout.Alignment.ALIGN_CENTER,1.0f,0.0f,false);
        }
        else {
            // Horizontal scrolling uses a single unwrapped line as wide as the text, rounded up so
            // the last character still fits, and the wraparound checks use that width; vertical
            // and blink modes wrap at the view width, centred.
            int textlen = (int)Math.ceil(tp.measureText(t));
            mLayout = new StaticLayout(mSpannable,tp,textlen, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,false);
        }

        text = t;
    }

    public String getText() {
        return text;
    }

    public void setScrollSpeed(float speed) {
        mTextScrollSpeed = speed;
    }

    public void setUseMultiColor(boolean multiColor) {
        mUseMultiColor = multiColor;
        // Reapplying the same text rebuilds the spans without restarting the animation.
        setText(text);
    }

    public void setTextActiveColor(int color) {
        mTextActiveColor = color;
        paint.setColor(mTextActiveColor);
        setText(text);
    }

    public void setTextAlternateColor(int color) {
        mTextAlternateColor = color;
        setText(text);
    }

    public void setTextInactiveColor(int color) {
        // No rebuild is needed because this colour is only the background filled in onDraw.
        mTextInactiveColor = color;
    }

    public void setScrollDirection(int scrollDir) {
        mScrollDir = scrollDir;
        setText(text);
    }

    public void setEffectType(int effectType) {
        mEffectType = effectType;
        setText(text);
    }

    /**
     * Static, so every instance advances by the same frame time.
     */
    public static float deltaTime = 0.0f;

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(mTextInactiveColor);

        // use the shared frame delta time set from outside this view
        doDrawScroll(canvas,deltaTime);
    }

    private void doDrawScroll(Canvas canvas,double deltaTime) {
        boolean doBlink = false;
        mAnimAccum += deltaTime;
        // The interval is 1 - speed/80, so at a speed of 80 or more it reaches zero or below and
        // any positive deltaTime triggers a blink every frame.
        if(mAnimAccum > (1.0f - (mTextScrollSpeed / 80.0f))) {
            mAnimAccum = 0;
            doBlink = true;
        }

        if(mEffectType == AnimEffectScroll) {
            if(mScrollDir == ScrollDirLeft) {
                // draw horizontal scrolling text
                mTextScrollPosY = 0;
                mTextScrollPosX -= (deltaTime * mTextScrollSpeed);
                // The text wraps once it has fully left the left edge; with a view 200 wide and
                // text 500 wide it travels 700 units from x=200 before resetting.
                if(mTextScrollPosX < -mLayout.getWidth()) {
                    mTextScrollPosX = mWidth;
                }
            }
            else if(mScrollDir == ScrollDirRight) {
                // draw horizontal scrolling text
                mTextScrollPosY = 0;
                mTextScrollPosX += (deltaTime * mTextScrollSpeed);
                if(mTextScrollPosX > mWidth) {
                    mTextScrollPosX = -mLayout.getWidth();
                }
            }
            else if(mScrollDir == ScrollDirDown) {
                // draw vertical scrolling text
                mTextScrollPosX = 0;
                mTextScrollPosY += (deltaTime * mTextScrollSpeed);
                if(mTextScrollPosY > mHeight) {
                    // Restarting at minus the layout height brings the text in from above the top
                    // edge.
                    mTextScrollPosY = -mLayout.getHeight();
                }
            }
            else if(mScrollDir == ScrollDirUp) {
                // draw vertical scrolling text
                mTextScrollPosX = 0;
                mTextScrollPosY -= (deltaTime * mTextScrollSpeed);
                if(mTextScrollPosY < -mLayout.getHeight()) {
                    mTextScrollPosY = mHeight;
                }
            }
            else {
                // don't scroll
                mTextScrollPosX = 0;
                mTextScrollPosY = 0;
            }
        }

        if(mEffectType == AnimEffectBlink) {
            // draw the text all at once without scrolling, but go through each line
            if(doBlink) {
                mTextScrollPosX = 0;
                // Shifting up by the line's top shows that line at the view's top. The index may
                // reach getLineCount, whose top is the layout bottom, so one step of the cycle
                // shows the text moved fully out.
                mTextScrollPosY = -mLayout.getLineTop(mTextBlinkLine);
                mTextBlinkLine++;
                if(mTextBlinkLine > mLayout.getLineCount()) {
                    mTextBlinkLine = 0;
                }
            }
        }

        // Saving and restoring keeps the scroll translation from affecting later drawing on this
        // canvas.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(mTextScrollPosX, mTextScrollPosY);
        mLayout.draw(canvas);
        canvas.restore();
    }

    private void doDrawBlink(float deltaTime) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
        // Both sizes come from the parent's spec, since onSizeChanged derives the text size from
        // the height; only an unspecified height falls back to the text size plus padding.
        setMeasuredDimension(width, getDefaultSize((int) Math.abs(paint.getTextSize()
                + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // The text fills five sixths of the height in integer steps, so h=60 gives 50; it never
        // goes below 5.
        float textSize = Math.max(h - (h/6),5.0f);
        paint.setTextSize(textSize);

        setText(text);

        startTime = System.nanoTime();
    }
}
