/*
 * Builds the evrato section list for the current music and binds it to a vertical RecyclerView.
 * onCreateView inflates the view once, reads the session's current album and the optional id, FROM
 * and FROM_ID arguments, and calls populateList. populateList either builds the list at once or
 * starts MusicLoadTask. The task fetches the detail on a worker thread and turns it into
 * musicModel, and on success it calls populateList again, which now finds the list and binds it.
 * On failure a network dialog offers retry, which starts a new task, or back, which pops the back
 * stack.
 */
package app.ui.account;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrato.EvratoSectionAdapter;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.MusicModel;
import com.brimeria.model.EvratoModel;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the evrato list for the current music. In a my-music session it comes from the local
 * database. Otherwise it comes from the session music or is fetched by MusicLoadTask.
 */
public class MusicFragment extends Fragment {
    /**
     * Starts as the session's current album; MusicLoadTask replaces it with the model built from
     * the fetched detail.
     */
    private AlbumMusicModel musicModel;
    View rootView;
    RecyclerView recyclerView;
    /**
     * Static, so every instance shares the latest task; each start of a load, including a retry,
     * overwrites it.
     */
    static MusicLoadTask musicLoadTask;
    /**
     * Set from the "id" argument only when the session has no current album; otherwise
     * MusicLoadTask takes the id from musicModel.
     */
    String musicId;

    /**
     * Source tag and id passed into the converted models; they come from the arguments when
     * present and from PlayerSession otherwise.
     */
    String fromSource ="";
    String fromId="";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            //initialization layout
            rootView = inflater.inflate(R.layout.fragment_music, container, false);

            musicModel = PlayerSession.getCurrentAlbum();

            //checking intent arguments
            Bundle bundle = getArguments();
            // With no arguments both from-values stay empty strings and musicId stays null.
            if (bundle != null) {

                if (bundle.containsKey("id") && musicModel==null) {
                    musicId = getArguments().getString("id");
                }


                if (bundle.containsKey("FROM")) {
                    fromSource = bundle.getString("FROM", "");
                }else {
                    fromSource =PlayerSession.getCurrentFromMusic();
                }

                if (bundle.containsKey("FROM_ID")) {
                    fromId = bundle.getString("FROM_ID", "");
                }else {
                    fromId =PlayerSession.getCurrentFromMusicId();
                }




            }
            initRecyclerView();
            populateList();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.music);
    }

    //view inits
    private void populateList() {
        //check last music and load album recyclerView
        ArrayList<EvratoModel.EvratoResult> results = null;

        boolean isInMyMusic = ServiceLocator.getInstance().getPlayerSession().isInMyMusicSession();


        Log.d("LOGSSSSSSSSSSSS",fromSource+"   "+fromId);
        // My-music sessions are built from the local database with no network call, wrapped as a
        // single evrato result.
        if (isInMyMusic) {
            List<AlbumMusicModel> musics = AlbumMusicModel.getAllFromDB();
            EvratoModel.EvratoResult evratoResult = AlbumMusicModel.convertToEvratoResultList((ArrayList<AlbumMusicModel>) musics, 7,"music",fromSource,fromId);
            results = new ArrayList<>();
            results.add(evratoResult);
        } else {
            // An album that already carries its evrato list is shown directly; an album without
            // it, or no album at all, leads to a fetch.
            if (musicModel != null) {
                if (musicModel.getEvrato() != null) {
                    results = musicModel.getEvrato();
                } else {
                    musicLoadTask = new MusicLoadTask();
                    musicLoadTask.execute();
                }
            } else {
                musicLoadTask = new MusicLoadTask();
                musicLoadTask.execute();
            }

        }
        // Null here means a load task was started instead. Its onPostExecute calls this method
        // again once a model with its list is loaded.
        if (results != null) {
            // Adapter and layout manager are set only when a list is available, so during a fetch
            // the RecyclerView stays empty.
            EvratoSectionAdapter evratoAdapter = new EvratoSectionAdapter((CoreActivity) getActivity(), results, getChildFragmentManager(), false);
            recyclerView.setAdapter(evratoAdapter);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    //find views id's
    void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.fragment_album_evrato);
    }

    /**
     * Loads the music details in background.
     */
    @SuppressLint("StaticFieldLeak")
    class MusicLoadTask extends AsyncTask<Void, Void, Void> {

        Pair<MusicModel, Integer> musicResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // With neither an id nor a model there is nothing to request, so musicModel stays null
            // and onPostExecute shows the error dialog.
            if (musicId != null || musicModel  != null) {


                String playlistId= ServiceLocator.getInstance().getPlayerSession().getCurrentPlayListId();

                // The album id sent with the request comes from the session's current album, or is
                // "" when there is none.
                AlbumMusicModel albumMusicModel = PlayerSession.getCurrentAlbum();
                Log.d("LOGSSSSSSSSSSSS",fromSource+"   "+fromId);

                // The model's own id takes precedence over the argument id.
                if(musicModel!=null){
                    musicId = musicModel.getMusicID();
                }


                musicResult = ServiceLocator.getInstance().getMusicApi().getMusicDetail(musicId,(albumMusicModel!=null?albumMusicModel.getAlbumID():""), playlistId);
                // Only status 200 replaces musicModel; any other status leaves the previous value.
                if (musicResult.second == 200) {
                    musicModel = AlbumMusicModel.getAlbumMusicModel(musicResult.first.getResult(),fromSource,fromId);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task can outlive the fragment, so once it is detached no views or dialogs are
            // touched.
            if (isAdded()) {
                // Success needs both the model and its list; outside a my-music session
                // populateList then takes the musicModel branch and binds the list without
                // fetching again.
                if (musicModel != null && musicModel.getEvrato() != null) {
                    populateList();
                } else {
                    View.OnClickListener retryListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before a new task is created, because an
                            // AsyncTask instance can run only once.
                            CustomDialogs.dialog.dismiss();
                            musicLoadTask = new MusicLoadTask();
                            musicLoadTask.execute();
                        }
                    };
                    View.OnClickListener backListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };

                    ErrorDialogHelper.showNetworkDialog(getContext(),retryListener,backListener);
                }
            }
        }
    }

}
