/*
 * Collects a user name and password and signs in on a background task. SessionStore.signIn asks
 * the forum, and on success the store is connected to the returned URLs and the user is loaded
 * before control returns to the UI thread. onPostExecute then saves both URLs for the account in
 * ForumSettings and finishes with RESULT_OK, which MainActivity handles for request code 3 by
 * rebuilding its navigation.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.SessionStore;
import com.wellaren.manager.result.TaskResult;
import com.wellaren.util.BackgroundTask;
import com.tweakers.rss.feeds.R;

/**
 * Signs the user in to the forum of the ARG_MODULE_ID extra. Success stores the account's auth
 * and API URLs, connects the session store and returns RESULT_OK; a refusal shows the forum's
 * message and stays.
 */
public final class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        // The id defaults to 0 when the extra is absent.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, and each click starts a new task, so repeated
                // clicks send repeated sign-ins.
                new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString()).execute();
            }
        });
    }

    private final class SignInTask extends BackgroundTask {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        /**
         * On success the store is connected and the user loaded, so the account screen shows
         * the user.
         */
        @Override
        protected Object doInBackground() {
            try {
                SessionStore store = appContext.sessionStore;
                TaskResult<String[]> result = store.signIn(moduleId, userName, password);
                if (result.success) {
                    // data[0] is the auth URL and data[1] the API URL, in the order signIn builds
                    // them.
                    store.connect(result.data[0], result.data[1]);
                    // loadUser needs the connect call just above, because it reads the user under
                    // the new API URL.
                    store.loadUser(moduleId);
                }
                return result;
            } catch (Exception ex) {
                // Any network or JSON failure is logged and turned into null, which onPostExecute
                // treats as a silent failure: no message, and the screen stays open.
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object params) {
            // Runs on the UI thread; the cast matches the value doInBackground returns.
            TaskResult<String[]> result = (TaskResult<String[]>) params;
            if (result != null && result.success) {
                ForumAccount account = appContext.sessionStore.getAccount(moduleId);
                // The preferences keep the URLs under the account's module id, so they outlive the
                // process, while the SessionStore fields are only in memory.
                appContext.forumSettings.setAuthUrl(account, result.data[0]);
                appContext.forumSettings.setApiUrl(account, result.data[1]);
                setResult(RESULT_OK);
                finish();
            } else if (result != null && result.message != null) {
                Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
