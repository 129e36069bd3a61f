/*
 * Lists each intent extra as a "key: value" line in a single TextView. A screen opened with 42
 * under "ARG_MODULE_ID" shows "ARG_MODULE_ID: 42", and a screen with no extras shows an empty
 * view.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * A screen of the larger app that this code only links to: its title and the extras it was
 * opened with.
 */
public class ForumScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Line order follows the Bundle's key set, which need not match the order in which the
            // extras were put.
            for (String key : extras.keySet())
                text.append(key).append(": ").append(extras.get(key)).append('\n');
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
