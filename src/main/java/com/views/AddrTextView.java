/*
 * Draws an address itself. When the flag passed to setDefVisibility is on, a fixed red tag is
 * painted with the address beside it and, if the address is too wide, a second line below;
 * otherwise only the address is painted. init prepares both paints and measures the tag once,
 * setDefVisibility stores the flag and text, measures the text and requests a redraw, and onDraw
 * reads that state. setDefVisibility must run before the first draw, since the text starts null.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;

public class AddrTextView extends TextView {

    private Context context;
    private boolean flag;
    private String text;

    Paint defPaint = new Paint();
    Paint paint = new Paint();

    private Rect mBound;
    private Rect addrRect;

    private String defStr = "[默认地址]";

    public AddrTextView(Context context) {
        super(context);
        init(context);
    }

    public AddrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddrTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);//文字垂直居中、靠左
        defPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dimens_14));

        defPaint.setColor(context.getResources().getColor(R.color.material_red));
        defPaint.setAntiAlias(true);// 去除锯齿

        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dimens_14));
        paint.setColor(context.getResources().getColor(R.color.theme_black_text));
        paint.setAntiAlias(true);// 去除锯齿
        mBound = new Rect();
        addrRect = new Rect();

        defPaint.getTextBounds(defStr, 0, defStr.length(), mBound);

    }

    public void setDefVisibility(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
        // These bounds drive the wrap check in onDraw.
        paint.getTextBounds(text, 0, text.length(), addrRect);

        // The flag adds a 20 px bottom margin to make room for the second line drawn below the
        // first.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        if (flag) {
            params.setMargins(0, 0, 0, 20);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        this.setLayoutParams(params);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetrics fm = paint.getFontMetrics();
        int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
        String mText;
        if (flag) {
            this.setTextSize(context.getResources().getDimension(R.dimen.dimens_14));
            // Both strings use half the view height as their baseline; the address starts 20 px
            // past the tag's measured width.
            canvas.drawText(defStr, 0, getHeight() / 2, defPaint);//[默认地址]
            canvas.drawText(text, mBound.width() + 20, getHeight() / 2, paint);

            int remainWidth = getWidth() - mBound.width() - 20;//剩余的宽度来显示第二行
            if (addrRect.width() > remainWidth) {
                // The width per character is an average; for example, an address 300 px wide with
                // 20 characters gives 15 px each, and with remainWidth 200 the second line starts
                // at index 200 / 15 = 13.
                int charWidth = addrRect.width() / text.length();//每个字符的宽度
                //第二行
                int endInde = remainWidth/charWidth;
                String substring = text.substring(endInde, text.length());

                // The second line starts at the left edge, below the first by the address height
                // plus 10 px.
                canvas.drawText(substring, 0, (getHeight() / 2)+addrRect.height()+10, paint);

            }
        } else {
            // Without the flag the whole address is drawn on one line from x 0, with no wrapping.
            mText = text;
            this.setTextSize(context.getResources().getDimension(R.dimen.dimens_10));
            canvas.drawText(mText, 0, getHeight() / 2, paint);
        }

    }




}
