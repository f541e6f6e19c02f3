/*
 * Lists the items of one genre named by the "id" and "title" arguments. GenreLoadTask fetches them
 * through searchGenre and fills a vertical list with ItemListAdapter. The view is kept across
 * recreations, so the fetch runs only on first creation. The host CoreActivity's progress bar is
 * shown while loading and hidden when a result arrives. A failed result opens a network dialog
 * whose retry starts a new task and whose close pops the back stack.
 */
package app.ui.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrato.ItemListAdapter;

import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.MusicList;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.ErrorDialogHelper;

public class GenreFragment extends Fragment {
    View rootView;
    RecyclerView genreRecycler;
    String genreId, genreTitle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first inflation reads the arguments and starts the fetch, and later calls return the
        // kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_genre_data, container, false);
            genreId = getArguments().getString("id");
            genreTitle = getArguments().getString("title");
            genreRecycler = rootView.findViewById(R.id.fragment_genre_data_recyclerView);

            new GenreLoadTask().execute();
        }
        return rootView;
    }

    class GenreLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each task keeps its own result, so a retry does not reuse an earlier attempt's response.
         */
        Pair<MusicList, Integer> result;

        @Override
        protected Void doInBackground(Void... voids) {
            result = ServiceLocator.getInstance().getMusicApi()
                    .searchGenre(genreId, genreTitle);
            return null;
        }

        @Override
        protected void onPreExecute() {
            ((CoreActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's space in the layout while it is hidden during loading.
            genreRecycler.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded())
                return;
            // Success needs both status 200 and error "0". Anything else, such as 200 with a
            // different error code, goes to the network dialog.
            if (result.second == 200 && result.first.getError().equals("0")) {
                try {
                    genreRecycler.setAdapter(new ItemListAdapter(getActivity(),
                            result.first.getResult(), getFragmentManager()));
                    genreRecycler.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                            RecyclerView.VERTICAL, false);
                    genreRecycler.setLayoutManager(layoutManager);
                    genreRecycler.setNestedScrollingEnabled(false);
                    genreRecycler.setItemAnimator(new DefaultItemAnimator());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                View.OnClickListener retryClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        // A new task is needed because an AsyncTask instance runs only once, and
                        // it shows the progress bar again in onPreExecute.
                        new GenreLoadTask().execute();
                    }
                };
                View.OnClickListener closeClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CoreActivity) getActivity()).getProgressBar().setVisibility(View.INVISIBLE);
                        genreRecycler.setVisibility(View.VISIBLE);
                        CustomDialogs.dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                };

                ErrorDialogHelper.showNetworkDialog(getContext(), retryClick, closeClick);
            }
            ((CoreActivity) getActivity()).getProgressBar().setVisibility(View.INVISIBLE);
            genreRecycler.setVisibility(View.VISIBLE);
        }
    }
}
