/*
 * Stand-in for an obfuscated resource helper of an outside library that no registry serves:
 * a(context, name) gives the id of the drawable with that name, 0 when there is none.
 */
package com.c.a.a;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
