package com.pritario.app.anytable;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.pritario.app.external.LocaleManager;

/**
 * Superclass of every activity: applies the saved app language to the activity's resources,
 * as AnyTableApplication does for the application context.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
