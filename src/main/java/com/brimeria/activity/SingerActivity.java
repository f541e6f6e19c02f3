/*
 * Shows a singer's page with two tabs, albums and songs, both fed by one network load. onCreate
 * builds both fragments with the singer title, attaches them to a ViewPager through
 * SectionsPagerAdapter, and starts SingerLoadTask. That task fetches the singer by id, stores the
 * result in the shared player session and then tells each fragment to load. When the fetch fails,
 * a network dialog offers a retry or leaving the screen.
 */
package com.brimeria.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.account.SingerAlbumFragment;
import app.ui.account.SingerSongsFragment;

import com.google.android.material.tabs.TabLayout;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.SingerResultModel;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.ErrorDialogHelper;

public class SingerActivity extends CoreActivity {

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    String singerId;
    String singerTitle;
    SingerAlbumFragment albumsFragment;
    SingerSongsFragment songsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer);
        // The "id" and "title" extras are required: getExtras() returns null without extras, and
        // the getString calls would then throw.
        singerId = getIntent().getExtras().getString("id");
        singerTitle = getIntent().getExtras().getString("title");

        // Both fragments share this bundle, which carries only the title. Their data arrives
        // through the player session once the load succeeds.
        Bundle bundle = new Bundle();
        bundle.putString("title", singerTitle);

        albumsFragment = new SingerAlbumFragment();
        songsFragment = new SingerSongsFragment();

        albumsFragment.setArguments(bundle);
        songsFragment.setArguments(bundle);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.mainViewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        new SingerLoadTask().execute();
    }


    /**
     * getItem returns the fragments already held in fields rather than new instances, so the
     * loadSongs and loadAlbums calls in SingerLoadTask reach the same objects the pager shows.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return albumsFragment;
                case 1:
                    return songsFragment;
            }
            // With getCount fixed at 2, only positions 0 and 1 are requested.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.album);
                case 1:
                    return getString(R.string.single_song);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    class SingerLoadTask extends AsyncTask<Void, Void, Void> {

        Pair<SingerResultModel, Integer> singerResult;

        @Override
        protected Void doInBackground(Void... voids) {
            singerResult = ServiceLocator.getInstance().getMusicApi().getSinger(singerId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            getProgressBar().setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The result is stored in the session first and only then are the fragments told to
            // load.
            if (singerResult.second == 200) {
                ServiceLocator.getInstance().getPlayerSession().setSingerResult(singerResult.first);
                // The progress bar is hidden only on success; on failure it stays visible behind
                // the dialog while a retry runs.
                getProgressBar().setVisibility(View.INVISIBLE);
                songsFragment.loadSongs();
                albumsFragment.loadAlbums();
            } else {
                View.OnClickListener tryAgainListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialogs.dialog.dismiss();
                        // A fresh task is needed because an AsyncTask instance can be executed
                        // only once.
                        new SingerLoadTask().execute();
                    }
                };
                View.OnClickListener backListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialogs.dialog.dismiss();
                        onBackPressed();
                    }
                };
                ErrorDialogHelper.showNetworkDialog(SingerActivity.this, tryAgainListener, backListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the title in onResume applies it again each time the screen comes back to the
        // front.
        setTitle(singerTitle);
    }

}
