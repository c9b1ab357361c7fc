/*
 * Stand-in for BadgeView's Badge interface (q.rorbin.badgeview), which no reachable registry serves:
 * a number badge drawn over a target view. Number 0 hides it, a negative number shows a dot.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View targetView);
}
