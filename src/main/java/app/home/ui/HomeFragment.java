/*
 * Shows the evrato cached in the player session as a vertical list of sections. Before a list is
 * handed to the adapter, each section is tagged with a display type and its source, and one native
 * ad may be fetched into the adapter. LoadHomeDataTask clears the cache and fetches a new evrato
 * on a worker thread. On success it stores the evrato and calls refreshLastHomeInstance, which
 * redraws the plain HomeFragment held in a static field; on failure it shows a retry dialog.
 * Network reconnects start that task, and the view builds its list from the cache when created.
 * Subclasses keep the layout, title and lifecycle but replace getEvratoResults, shouldShowAds and
 * setupRecycler.
 */
package app.home.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrato.EvratoSectionAdapter;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.SplashActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.FromModel;
import com.brimeria.model.EvratoModel;
import com.brimeria.net.NetworkChangeReceiver;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main tab showing the evrato cached in the player session. Subclasses change the data source
 * through getEvratoResults and turn ads on or off through shouldShowAds.
 */
public class HomeFragment extends Fragment implements NetworkChangeReceiver.NetworkStateListener {

    /**
     * Set in onCreate and cleared in onDestroy, only for instances whose class is exactly
     * HomeFragment, so a refresh never reaches a subclass.
     */
    private static HomeFragment lastHomeFragmentInstance;
    /**
     * Last list read by setupRecycler. updateNativeAd checks it to know whether a list is on
     * screen.
     */
    ArrayList<EvratoModel.EvratoResult> evratoResults;
    RecyclerView recyclerView;
    View rootView;
    ImageButton searchButton;
    private TextView txtTitle;
    EvratoSectionAdapter adapter;

    private AdLoader adLoader;

    /**
     * Current native ad. A replaced ad is destroyed in the load callback, and the final one in
     * onDestroy.
     */
    private UnifiedNativeAd mNativeAd;

    /**
     * Gives the loaded ad to the adapter and redraws. Nothing happens until an ad has arrived and
     * a list has been read.
     */
    private void updateNativeAd() {
        if (mNativeAd != null) {
            if (evratoResults != null) {
                adapter.setNativeAd(mNativeAd);

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Requests one native ad for the unit id in resources. The success and failure callbacks both
     * refresh the adapter only once the loader reports it is no longer loading, which is when the
     * single request has finished.
     */
    private void loadAd() {

        AdLoader.Builder builder
                = new AdLoader.Builder(requireContext(),
                getString(R.string.ad_unit_id_native));

        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            // OnUnifiedNativeAdLoadedListener implementation. The ad it replaces is released.
            if (mNativeAd != null)
                mNativeAd.destroy();
            mNativeAd = unifiedNativeAd;
            if (!adLoader.isLoading()) {
                updateNativeAd();
            }
        });

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Log the failure and refresh the list once loading has stopped
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                Log.d("MainActivity", errorCode+"ads error");
                if (!adLoader.isLoading()) {
                    updateNativeAd();
                }
            }
        });
        // Both callbacks read adLoader, and the field is assigned here before loadAds starts any
        // request.
        adLoader = builder.build();
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // Asks for exactly one ad.
        adLoader.loadAds(adRequest.build(), 1);
    }

    /**
     * Called after a fresh evrato has been stored. It does nothing when no plain HomeFragment
     * exists.
     */
    public static void refreshLastHomeInstance() {
        if (lastHomeFragmentInstance != null) {
            // The redraw reads the newly stored evrato through getEvratoResults.
            lastHomeFragmentInstance.setupRecycler();
        }
    }

    protected boolean shouldShowAds()
    {
        return true;
    }

    /**
     * Builds only when the list is non-empty, its first section is non-null and the view is
     * inflated; otherwise the recycler is left as it is. Each successful call retags the sections,
     * creates a new adapter and may start another ad request.
     */
    public void setupRecycler()
    {
        evratoResults = getEvratoResults();
        if (evratoResults != null && evratoResults.size() > 0 && evratoResults.get(0) != null && rootView != null) {
            for (int i = 0; i < evratoResults.size(); i++) {
                // Display type follows position: 0 and 3 get 4; 1, 4 and 6 get 2; 2 and 5 get 8;
                // position 7 and after get 0. For example, five sections get 4, 2, 8, 4, 2. The
                // starting value 8 is always overwritten by the switch.
                int type = 8;

                switch (i) {
                    case 0:
                    case 3:
                        type = 4;
                        break;
                    case 1:
                    case 4:
                    case 6:
                        type = 2;
                        break;
                    case 2:
                    case 5:
                        type = 8;
                        break;
                    default:
                        type = 0;
                }
                EvratoModel.EvratoResult result = evratoResults.get(i);
                result.setType(type);
                // fromId is the position as text, for example "3" for the fourth section.
                result.setFrom(FromModel.EVRATO);
                result.setFromId(i + "");
            }


            recyclerView = rootView.findViewById(R.id.fragment_home_main_RecyclerView);

            adapter = new EvratoSectionAdapter((CoreActivity) getActivity(),
                    evratoResults,
                    getFragmentManager(), shouldShowAds());
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL,
                    false);
            recyclerView.setLayoutManager(verticalLayoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The ad is requested only when both session flags allow ads. requireActivity needs
            // the fragment to be attached at this point.
            PlayerSession playerSession = ServiceLocator.getInstance().getPlayerSession();
            playerSession.setContext(requireActivity());
            if (playerSession.isShowAds() && playerSession.isShowEvratoAds())
                loadAd();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Compares exact class names, so BrowseFragment and MyMusicFragment instances are never
        // stored for refresh.
        if (getClass().getName().equals(HomeFragment.class.getName()))
            lastHomeFragmentInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        txtTitle = rootView.findViewById(R.id.activity_core_title);
        searchButton = rootView.findViewById(R.id.img_search);

        // The cast requires the host activity to be a HomeActivity.
        searchButton.setOnClickListener(v -> ((HomeActivity) getActivity()).showSearchPage());
        // The first display uses whatever evrato is already cached, and shows nothing if none is
        // cached.
        setupRecycler();

        // Removed again in onDestroyView.
        NetworkChangeReceiver.addObserver(getContext(), this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getClass().getName().equals(HomeFragment.class.getName()))
            lastHomeFragmentInstance = null;
        // Releases the last ad still held.
        if (mNativeAd != null)
            mNativeAd.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        NetworkChangeReceiver.removeObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {

        if(isConnected)
        {
            // The task needs an activity to show its error dialog, so no load starts while
            // detached.
            if(getActivity() != null)
            Utils.runOnExecutor(new LoadHomeDataTask(getActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(getString(R.string.home));
    }

    /**
     * Static, and holds the activity rather than a fragment. Its result reaches the screen only
     * through the session cache and refreshLastHomeInstance.
     */
    public static class LoadHomeDataTask extends AsyncTask<Void, Void, Void>
    {
        private final Activity activity;
        List<SplashActivity.HomeSection> errors;

        public LoadHomeDataTask(Activity activity) {
            this.activity = activity;
        }

        Pair<EvratoModel, Integer> evratoResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list on every run, so errors from an earlier task are never carried over.
            errors = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("GetData", "before services");

            // The cache is cleared before fetching, so getEvratoResults returns null while the
            // request runs and stays null after a failed request.
            ServiceLocator.getInstance().getPlayerSession().setEvrato(null);
            evratoResponse = ServiceLocator.getInstance().getMusicApi().getEvrato();

            Log.d("GetData", "after services");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A non-200 status leaves the cache null and records a evrato error.
            if(evratoResponse.second == 200)
                ServiceLocator.getInstance().getPlayerSession().setEvrato(evratoResponse.first);
            else
                errors.add(SplashActivity.HomeSection.evrato);

            // Only the evrato section can be recorded, so this means the single request failed.
            if(errors.size() >= 1) {
                // The network dialog offers these: retry loads again, close dismisses it
                View.OnClickListener retry = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        // The retry task is started with AsyncTask.execute, not
                        // Utils.runOnExecutor.
                        new LoadHomeDataTask(activity).execute();
                    }
                };

                View.OnClickListener cancel = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        onCancel();
                    }
                };
                ErrorDialogHelper.showNetworkDialog(activity, retry, cancel);
            }
            else {
                // Success path: redraw the plain home tab from the stored evrato.
                if(evratoResponse.second == 200)
                    HomeFragment.refreshLastHomeInstance();

            }
        }

        private void onCancel() {
        }
    }

    /**
     * Returns the session's evrato list, or null when none is cached.
     */
    protected ArrayList<EvratoModel.EvratoResult> getEvratoResults() {
        EvratoModel evratoModel = ServiceLocator.getInstance().getPlayerSession().getEvrato();
        if (evratoModel != null) {
            // Logs either the first section or "empty". getResult must not be null here.
            Log.d("getvitrinResults", evratoModel.getResult().isEmpty() ? "empty" : evratoModel.getResult().get(0).toString());
            return evratoModel.getResult();
        } else {
            Log.d("getvitrinResults", "is null="+(ServiceLocator.getInstance().getPlayerSession().getEvrato() == null));
            return null;
        }
    }

    public void setTitle(String title)
    {
        // txtTitle is found in onCreateView, so this must be called only after the view exists, as
        // onResume does.
        txtTitle.setText(title);
    }

}
