/*
 * Opens the SharedPreferences of a given name and mode through the Context and holds them;
 * getComplexPreferences is the only way in, and it builds a new wrapper on each call.
 */
package com.jaldavio.alarm360pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of the given name.
 */
public class ComplexPreferences {
    private SharedPreferences preferences;

    private ComplexPreferences(Context context, String namePreferences, int mode) {
        preferences = context.getSharedPreferences(namePreferences, mode);
    }

    public static ComplexPreferences getComplexPreferences(Context context, String namePreferences, int mode) {
        return new ComplexPreferences(context, namePreferences, mode);
    }
}
