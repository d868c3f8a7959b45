/*
 * Maps numeric region ids to regions. parseRegion returns null for null, empty, non-numeric or
 * unknown ids: "7" gives Netherlands, while "3" or " 7" give null.
 */
package com.ixderia.securechat.account2;

import android.text.TextUtils;

public enum Region {
    Canada(6),
    Netherlands(7),
    Singapore(5);

    private int mId;

    Region(int id) {
        mId = id;
    }

    public static Region parseRegion(String regionId) {
        if (!TextUtils.isEmpty(regionId)) {
            try {
                int integerId = Integer.parseInt(regionId);

                for (Region region : values()) {
                    if (region.mId == integerId) {
                        return region;
                    }
                }
            } catch (NumberFormatException ignore) {
            }
        }

        return null;
    }
}
