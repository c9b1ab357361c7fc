/*
 * Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview), which no reachable registry serves: a
 * view laid over its target (in the overlay of the target, or of its parent when the target is not a
 * layout) that draws a red circle with the number at the chosen corner. 0 hides it (GONE), a
 * negative number draws a dot, more than 99 reads "99+".
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;
    private int badgeGravity;
    private float offsetX;
    private float offsetY;
    private View target;
    private ViewGroup host;

    private final OnLayoutChangeListener followTarget = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            placeOverTarget();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View targetView) {
        if (targetView == target) {
            return this;
        }
        unbind();
        target = targetView;
        host = targetView instanceof ViewGroup ? (ViewGroup) targetView : (ViewGroup) targetView.getParent();
        // The badge joins the host's ViewGroupOverlay and leaves the target where it is in the
        // view tree, unlike the library's QBadgeView, which takes the target out of its parent and
        // puts it, with the badge, into a new container in its place.
        host.getOverlay().add(this);
        // A badge bound to this target before (a reused row) gives way to this one.
        ViewGroup overlay = (ViewGroup) getParent();
        for (int i = overlay.getChildCount() - 1; i >= 0; i--) {
            View child = overlay.getChildAt(i);
            if (child != this && child instanceof QBadgeView && ((QBadgeView) child).target == targetView) {
                ((QBadgeView) child).unbind();
            }
        }
        targetView.addOnLayoutChangeListener(followTarget);
        placeOverTarget();
        return this;
    }

    private void unbind() {
        if (target != null) {
            target.removeOnLayoutChangeListener(followTarget);
            host.getOverlay().remove(this);
            target = null;
            host = null;
        }
    }

    /** Covers the target's area, so the badge is drawn over its corner. */
    private void placeOverTarget() {
        if (host == target) {
            layout(0, 0, target.getWidth(), target.getHeight());
        } else {
            layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        }
        invalidate();
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        setVisibility(badgeNum == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) {
            return;
        }
        String text = badgeNumber < 0 ? null : badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float textSize = textPaint.getTextSize();
        float radius = text == null ? textSize / 3
                : Math.max(textSize, textPaint.measureText(text)) / 2 + dp(2);

        int gravity = Gravity.getAbsoluteGravity(badgeGravity, getLayoutDirection());
        float cx;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                cx = offsetX + radius;
                break;
            case Gravity.RIGHT:
                cx = getWidth() - offsetX - radius;
                break;
            default:
                cx = getWidth() / 2f;
        }
        float cy;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                cy = offsetY + radius;
                break;
            case Gravity.BOTTOM:
                cy = getHeight() - offsetY - radius;
                break;
            default:
                cy = getHeight() / 2f;
        }
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        if (text != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }
}
