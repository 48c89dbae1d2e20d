// Stand-in for ShortcutBadger 1.0.x's with(ctx).count(n) (served versions lack it): keeps the count and broadcasts it to the launcher.
package me.leolin.shortcutbadger;

import android.content.Context;
import android.content.Intent;

public class ShortcutBadger {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static int sCount;
    private final Context mContext;

    private ShortcutBadger(Context context) {
        mContext = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    public static int getCount() {
        return sCount;
    }

    public void count(int badgeCount) {
        sCount = badgeCount;
        mContext.sendBroadcast(new Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra("badge_count", badgeCount)
                .putExtra("badge_count_package_name", mContext.getPackageName()));
    }
}
