/*
 * Runs the main screen, which has a navigation bar with one button per configured module and a
 * content area. The content area shows the chosen module's fragment: a ForumAccountFragment for
 * "Forum" modules and a WebFragment for any other type. showModule records the current module in
 * the module field, which onSaveInstanceState writes as "ModuleId" and onCreate reads back after
 * recreation. buildNavigation labels forum buttons with the signed-in user name, so a sign-in
 * result arriving through onActivityResult makes refreshNavigation rebuild both the buttons and
 * the content.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.forum.ui.ForumAccountFragment;
import com.wellaren.webview.WebFragment;
import com.tweakers.rss.feeds.R;

/**
 * The launcher: lists the config's modules for navigation and shows the chosen module's screen,
 * the first one at start.
 */
public class MainActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private LinearLayout navigation;
    private Module module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only while the manifest names ApplicationContext as the application
        // class, and every shared manager is reached through it.
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.main);
        navigation = (LinearLayout) findViewById(R.id.navigation);
        // parseColor throws IllegalArgumentException on a malformed ActionBarBgColor, so a bad
        // config stops this screen from starting.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
        if (savedInstanceState == null) {
            // On first start the module listed first in the config is shown; an empty modules list
            // makes get(0) throw.
            showModule(appContext.dataManager.modules.get(0));
        } else {
            // The fragment manager restores the module's screen with its state.
            module = appContext.dataManager.getModule(savedInstanceState.getLong("ModuleId"));
        }
        buildNavigation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // module is set by showModule or restored in onCreate, so it always names the screen
        // currently shown.
        outState.putLong("ModuleId", module.id);
    }

    /**
     * Rebuilds the navigation and the current module's screen, after the forum session changed.
     */
    public void refreshNavigation() {
        buildNavigation();
        showModule(module);
    }

    private void buildNavigation() {
        // Clears the old buttons so that repeated calls, as from refreshNavigation, do not add
        // duplicates.
        navigation.removeAllViews();
        for (final Module item : appContext.dataManager.modules) {
            Button button = new Button(this);
            button.setText(item.title);
            if (item.type.equals("Forum")) {
                ForumAccount account = appContext.forumManager.getForumAccount(item.id);
                // getForumAccount creates the account on first use, so it is not null here; the
                // user is set only after SessionStore.loadUser succeeded.
                if (account.isSignedIn())
                    button.setText(item.title + ": " + account.user.userName);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModule(item);
                }
            });
            navigation.addView(button);
        }
    }

    private void showModule(Module module) {
        this.module = module;
        Bundle args = new Bundle();
        Fragment fragment;
        // The two fragment types read the module id under different argument keys, "ARG_MODULE_ID"
        // and "ModuleId", so each branch puts it under its own key.
        if (module.type.equals("Forum")) {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", module.id);
        } else {
            fragment = new WebFragment();
            args.putLong("ModuleId", module.id);
        }
        fragment.setArguments(args);
        // The old screen goes first: the new one looks its views up in the whole activity.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment old = fragmentManager.findFragmentById(R.id.content);
        if (old != null)
            fragmentManager.beginTransaction().remove(old).commitNow();
        fragmentManager.beginTransaction().add(R.id.content, fragment).commitNow();
    }

    /**
     * Sign-in, started by the forum screen with request code 3, changes the forum session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled sign-ins leave the navigation and the content as they
        // are.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK)
            refreshNavigation();
    }
}
