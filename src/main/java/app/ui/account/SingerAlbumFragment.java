/*
 * Shows a singer's albums in a grid. The view is inflated once and reused, and the title is set
 * from the "title" argument on every view creation. The grid stays empty until loadAlbums binds a
 * GenreGridAdapter over the albums of the singer result held in the player session.
 */
package app.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrato.GenreGridAdapter;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.core.ServiceLocator;

public class SingerAlbumFragment extends Fragment {
    View rootView;
    GridView albumGrid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_singer_album, container,false);
            albumGrid = rootView.findViewById(R.id.fragment_singer_gridView);
        }
        ((CoreActivity)getActivity()).setTitle(getArguments().getString("title"));
        return rootView;
    }

    public void loadAlbums(){
        // Any failure, such as a missing singer result in the session or a call before the grid
        // exists, is printed and leaves the grid unchanged.
        try {
            albumGrid.setAdapter(new GenreGridAdapter(getActivity(),ServiceLocator.getInstance().getPlayerSession().getSingerResult().getResult().getAlbum(),"album",getFragmentManager()));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
