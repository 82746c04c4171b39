/*
 * Toolbar helpers shared by screens: initToolbar installs the layout's R.id.toolbar as the action
 * bar and hides its built-in title, so the toolbar_title TextView filled by setToolbarTitle shows
 * instead; each helper needs setContentView first.
 */
package com.example.achc.achcywapptest.Activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.achc.achcywapptest.R;

public class BaseActivity extends AppCompatActivity {

    protected void initial() {
    }

    protected void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    protected void setToolbarNavIcon(int resId) {
        ((ImageButton) findViewById(R.id.back)).setImageResource(resId);
    }
}
