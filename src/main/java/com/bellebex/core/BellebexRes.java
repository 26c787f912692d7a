/*
 * Looks resources up by name in the app's own package, so the library needs no R class.
 */
package com.bellebex.core;

import android.content.Context;

public final class BellebexRes {

    private BellebexRes() {}

    /** رقم الـ drawable بالاسم — 0 لو مش موجود. */
    public static int drawable(Context c, String name) {
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }
}
