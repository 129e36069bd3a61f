/*
 * Hosts a StatisticsFragment in the window's content view and colours the action bar from the
 * theme. The launching intent's extras become the fragment's arguments, so the fragment receives
 * the module id. The fragment is added only on first creation, because the fragment manager
 * restores it after recreation.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ui.StatisticsFragment;

/**
 * Hosts the statistics of the forum module named by the ARG_MODULE_ID extra.
 */
public final class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(((ApplicationContext) getApplicationContext()).config.theme.ActionBarBgColor)));
        if (savedInstanceState == null) {
            StatisticsFragment fragment = new StatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
