/*
 * Installs MultiDex as the base context attaches, so classes from secondary dex files can be
 * loaded.
 */
package com.privovik.dishaligner;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class DishAligner extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
