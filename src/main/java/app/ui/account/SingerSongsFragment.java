/*
 * Shows a singer's songs in a vertical RecyclerView. The view, its layout manager and its item
 * animator are set up once and reused, and the title comes from the "title" argument on every view
 * creation. The list has no adapter until loadSongs binds an ArtistListAdapter over the music of
 * the singer result held in the player session.
 */
package app.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrato.ArtistListAdapter;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.core.ServiceLocator;

public class SingerSongsFragment extends Fragment {

    View rootView;
    RecyclerView songList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_singer_songs, container, false);
            songList = rootView.findViewById(R.id.fragment_singer_list_recyclerView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            songList.setLayoutManager(layoutManager);
            songList.setItemAnimator(new DefaultItemAnimator());
        }
        ((CoreActivity)getActivity()).setTitle(getArguments().getString("title"));
        return rootView;
    }

    public void loadSongs(){
        // Any failure, such as a missing singer result or a call before onCreateView, is printed
        // and leaves the list as it was.
        try {
            songList.setAdapter(new ArtistListAdapter(getActivity(),ServiceLocator.getInstance().getPlayerSession().getSingerResult().getResult().getMusic(),"music",getFragmentManager()));
            // Tells the RecyclerView that changes to its items do not change its own size.
            songList.setHasFixedSize(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
