/*
 * Shows the app's output files in five tabs, one fragment per editing tool, once storage
 * permission is held. onStorageReady sets up the screen and then either asks for storage
 * permission with request code 100 or goes straight to initOutFolderAccess; onActivityResult
 * continues that path when the request returns. The TabPagerAdapter's fragment list is the state
 * the sort dialog and the page listener share: a new sort mode is pushed to every page, and
 * leaving a tab reloads that tab's files. Leaving by back or up first tries to show an
 * interstitial ad, and when showInterstitial takes it, exitListener finishes the activity instead
 * of the default path.
 */
package com.calvoto.bestmp3audioeditor.outfolder.activity;

import config.AppConfig;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import app.media.AppPreferences;
import app.media.DebouncedClickListener;
import app.media.MediaUtils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.AdActivity;
import com.calvoto.bestmp3audioeditor.activity.PermissionsRequestActivity;
import com.calvoto.bestmp3audioeditor.outfolder.fragment.AudioConverterOutFragment;
import com.calvoto.bestmp3audioeditor.outfolder.fragment.AudioCutterOutFragment;
import com.calvoto.bestmp3audioeditor.outfolder.fragment.BaseOutAudioFragment;
import com.calvoto.bestmp3audioeditor.outfolder.fragment.MergeMixAltOutFragment;
import com.calvoto.bestmp3audioeditor.outfolder.fragment.MergeMixOutFragment;
import com.calvoto.bestmp3audioeditor.outfolder.fragment.VideoToAudioOutFragment;
import com.calvoto.bestmp3audioeditor.widget.compound.RadioGroup2;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OutFolderActivity extends AdActivity {

    /**
     * Null until setupViewPager runs, which is why the sort handler checks it before walking the
     * pages.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * Passed to showInterstitial from both exit paths; its callback finishes the activity whatever
     * request code it receives.
     */
    private final FullScreenAdCallback exitListener = new FullScreenAdCallback() {
        @Override
        public void onFinished(final int request) {
            finish();
        }
    };

    /**
     * Uses the same encoding as the dialog's mapping: even values are descending and odd values
     * ascending, paired by field (date, name, duration, size). It starts at 0, date descending.
     */
    public int sortMode = 0;
    private int currentTabPosition = 0;

    /**
     * Inflates the sort dialog, preselects the radio buttons that match sortMode, and on OK turns
     * the two checked groups back into a mode number. Nothing is applied until OK, so Cancel only
     * dismisses and Reset only moves the radio checks.
     */
    private void showSortDialog() {

        final View dialogLayout = LayoutInflater.from(this).inflate(R.layout.sort_dialog, null);
        final RadioGroup2 rgSort = dialogLayout.findViewById(R.id.rg_sort);
        final RadioGroup2 rgOrder = dialogLayout.findViewById(R.id.rg_order);
        rgSort.findViewById(R.id.sort_duration).setVisibility(View.GONE);//hide duration sorting

        // A value outside 0..7 matches no case and leaves both groups as the layout defines them.
        switch (sortMode) {

            case 0: //sort by date desc
                rgSort.check(R.id.sort_date);
                rgOrder.check(R.id.descending);
                break;

            case 1: //sort by date asc
                rgSort.check(R.id.sort_date);
                rgOrder.check(R.id.ascending);
                break;

            case 2: //sort by name desc
                rgSort.check(R.id.sort_name);
                rgOrder.check(R.id.descending);
                break;

            case 3: //sort by name asc
                rgSort.check(R.id.sort_name);
                rgOrder.check(R.id.ascending);
                break;

            case 4: //sort by duration desc
                rgSort.check(R.id.sort_duration);
                rgOrder.check(R.id.descending);
                break;

            case 5: //sort by duration asc
                rgSort.check(R.id.sort_duration);
                rgOrder.check(R.id.ascending);
                break;

            case 6: //sort by size desc
                rgSort.check(R.id.sort_size);
                rgOrder.check(R.id.descending);
                break;

            case 7: //sort by size asc
                rgSort.check(R.id.sort_size);
                rgOrder.check(R.id.ascending);
                break;
        }


        // Created before the buttons are wired so that their listeners can dismiss this exact
        // instance.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sort_by)
                .setView(dialogLayout)
                .create();

        //set ok
        dialogLayout.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MediaUtils.dismissDialog(OutFolderActivity.this, dialog);

                final int id = rgSort.getCheckedRadioButtonId();
                // Any order choice other than the descending button counts as ascending.
                final boolean desc = rgOrder.getCheckedRadioButtonId() == R.id.descending ? true : false;

                //0:date.desc, 1:date.asc, 2:name.desc, 3:name.asc, 4:duration.desc, 5:duration.asc, 6:size.desc, 7:size.asc
                int newSortMode = sortMode;
                switch (id) {

                    case R.id.sort_date:
                        newSortMode = desc ? 0 : 1;

                        break;

                    case R.id.sort_name:

                        newSortMode = desc ? 2 : 3;
                        break;

                    case R.id.sort_duration:
                        newSortMode = desc ? 4 : 5;
                        break;

                    case R.id.sort_size:
                        newSortMode = desc ? 6 : 7;
                        break;

                }
                //reload only if mode changed

                if (sortMode != newSortMode) {

                    // Every page must be a BaseOutAudioFragment, because of the unchecked cast.
                    // Each tab gets the new mode before the field is updated.
                    if (pagerAdapter != null) {
                        // Walks the adapter's own list, which instantiateItem keeps pointing at
                        // the attached fragments; the offscreen limit set in setupViewPager keeps
                        // every page created.
                        for (Fragment f : pagerAdapter.fragments) {
                            ((BaseOutAudioFragment) f).applySortMode(newSortMode);
                        }
                    }
                    sortMode = newSortMode;
                }
            }
        });


        //set cancel
        dialogLayout.findViewById(R.id.btn_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MediaUtils.dismissDialog(OutFolderActivity.this, dialog);
            }
        });


        //reset
        dialogLayout.findViewById(R.id.btn_reset).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // Only the radios return to mode 0 (date, descending); the mode is applied only if
                // OK is pressed afterwards.
                rgOrder.check(R.id.descending);
                rgSort.check(R.id.sort_date);

            }
        });

        // Showing a dialog on a finishing or destroyed activity can throw a window error, so the
        // show is skipped in that case.
        if(!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Shows an informational dialog about multi-select with its "don't show again" view hidden; OK
     * only dismisses it.
     */
    private void showMultiSelectDialog() {

        final View dialogLayout = LayoutInflater.from(this).inflate(R.layout.multi_file_select_alert, null);
        final String msg = getString(R.string.enable_multi_music_select_msg);
        ((TextView) dialogLayout.findViewById(R.id.msg)).setText(msg);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setTitle(R.string.multi_select)
                .create();

        dialogLayout.findViewById(R.id.dont_show_again).setVisibility(View.GONE);

        //set ok
        dialogLayout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MediaUtils.dismissDialog(OutFolderActivity.this, dialog);

            }
        });

        if(!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Runs once storage access is confirmed, either from onStorageReady or from a granted
     * onActivityResult. The pager is built before the ad starts loading, and the Android 10 note
     * depends on two AppPreferences flags.
     */
    private void initOutFolderAccess() {
        final ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);//setup fragments
        loadInterstitial();//now load ad
        //check for android 10 msg if needed
        if (AppConfig.isAndroid10 && AppPreferences.getShowAndroid10FolderChangedMsg(AppPreferences.hasOutputFolder())) {
            new AlertDialog.Builder(this).
                    setTitle(R.string.note).
                    setMessage(getString(R.string.out_folder_changed_android10_sdcard_limit_access_msg)).
                    setCancelable(false).
                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).
                    create().
                    show();
        }
        // Cleared on every call, whether or not the note was shown, so later calls skip it.
        AppPreferences.setShowAndroid10FolderChangedMsg(false);
    }

    /**
     * Adds the five tool fragments in a fixed order, which fixes the tab positions 0 to 4 that
     * currentTabPosition refers to.
     */
    private void setupViewPager(ViewPager viewPager) {

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new AudioCutterOutFragment(), getResources().getString(R.string.audio_cutter));
        pagerAdapter.addFragment(new MergeMixAltOutFragment(), getResources().getString(R.string.audio_joiner));
        pagerAdapter.addFragment(new MergeMixOutFragment(), getResources().getString(R.string.audio_mixer));
        pagerAdapter.addFragment(new AudioConverterOutFragment(), getResources().getString(R.string.audio_converter));
        pagerAdapter.addFragment(new VideoToAudioOutFragment(), getResources().getString(R.string.video_to_audio));

        // A limit equal to the page count (5) keeps every page alive, so sort changes also reach
        // pages that are off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);


        final TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from getPageTitle, that is, from the titles given to addFragment.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                //reload the files of the tab being left
                final Fragment fragment = pagerAdapter.getItem(currentTabPosition);

                if (fragment != null && fragment instanceof BaseOutAudioFragment) {
                    ((BaseOutAudioFragment) fragment).reloadFiles();
                }

                // Updated only after the reload so that the read above still sees the old tab;
                // swapping the order would reload the newly selected tab instead.
                currentTabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the storage request started in onStorageReady uses code 100; other results are left
        // to the superclass call above.
        if (requestCode != 100)
            return;

        if (resultCode == RESULT_OK) {
            initOutFolderAccess();
        } else {
            //permission not granted/denied
            MediaUtils.showToast(getApplicationContext(), getString(R.string.permission_storage_not_granted), true);
            // Without storage access the screen cannot list files, so it closes after the toast.
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        //show ad on exit if one is ready
        if (!this.isInterstitialReady() || !this.showInterstitial(this.exitListener)) {
            // Reached when no ad is ready or showInterstitial returns false; short-circuit
            // evaluation means showInterstitial is only tried when isInterstitialReady is true.
            super.onBackPressed();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.out_folder_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up follows the same ad-or-finish rule as back, but calls finish directly rather than
            // the default back handling.
            if (!this.isInterstitialReady() || !this.showInterstitial(this.exitListener)) {
                finish();
            }
            return true;
        }

        // The sort item opens the dialog and then continues to the superclass call, unlike the
        // other items, which return true.
        if (item.getItemId() == R.id.action_sort) {
            showSortDialog();
        } else if (item.getItemId() == R.id.multi_select) {
            showMultiSelectDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStorageReady(final Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_out_folder);
        ButterKnife.bind(this);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(R.string.out_folder_title);

        //storage, read-write
        if (!PermissionsRequestActivity.hasStoragePermissions(this)) {
            PermissionsRequestActivity.requestStoragePermissions(this, new String[]{
                    getString(R.string.permission_storage_need_out_folder),
                    getString(R.string.permission_storage_need_out_folder_settings)
            }, 100);
        } else {
            initOutFolderAccess();
        }
    }


    /**
     * Holds its own fragment instances and titles in two parallel lists, filled through
     * addFragment. After a recreation the pager shows the restored fragments, so instantiateItem
     * puts the one it shows in place of the new, never attached instance.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private void addFragment(final Fragment fragment, final String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Positions beyond the titles list throw IndexOutOfBoundsException, unlike getItem,
            // which returns null.
            return this.titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions give null, which onPageSelected checks for.
            if (position >= 0 && position < this.fragments.size()) {
                return this.fragments.get(position);
            }
            return null;
        }

        private TabPagerAdapter(FragmentManager manager) {
            // With this behavior only the current page reaches the resumed state; the other pages
            // stay at most started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }
    }


}
