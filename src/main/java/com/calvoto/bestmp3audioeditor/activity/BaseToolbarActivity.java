/*
 * Gives subclasses a toolbar that is looked up whenever a layout id is passed to setContentView,
 * titled with the app name and installed as the support action bar. The title and subtitle setters
 * do nothing until that lookup has found a toolbar.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.calvoto.bestmp3audioeditor.R;

public abstract class BaseToolbarActivity extends StorageCheckActivity {

    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout must contain a view with id toolbar, because setupToolbar calls setTitle on
        // the result without a null check.
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
    }

    @Override
    public void setTitle(int titleId) {
        if(toolbar != null) {
            toolbar.setTitle(getString(titleId));
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarSubtitle(String subtitle) {
        if(toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    public void setToolbarTitle(String title) {
        if(toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}
