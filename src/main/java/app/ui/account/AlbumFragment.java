/*
 * Shows one album's page. The album id comes from the "id" argument, and AlbumLoadTask fetches the
 * album off the main thread. Its onPostExecute fills in the titles, prices, action buttons and
 * three lists (songs, evrato section and gallery). The fetched pair is kept in the fragment field
 * result, so the click handlers set up later read the same album. A status other than 200 opens a
 * network dialog: retry starts a fresh task, and close pops the back stack. The progress bar
 * belongs to the host CoreActivity, and the page hides or shows it around each load.
 */
package app.ui.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrato.AlbumSongsAdapter;
import app.evrato.GalleryAdapter;
import app.evrato.EvratoSectionAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.activity.HomeActivity;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumModel;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.ErrorDialogHelper;
import com.brimeria.util.Utils;

public class AlbumFragment extends Fragment {
    View rootView;
    String albumId;

    /**
     * The parsed album paired with the request's status code, where 200 means success. The task
     * writes it on a worker thread, and the click handlers read it after onPostExecute has run.
     */
    Pair<AlbumModel, Integer> result;
    TextView titleView, detailView, artistView, priceView, discountPriceView;
    ImageView rowImage;
    RecyclerView songsRecycler, galleryRecycler, evratoRecycler;
    ProgressBar progressBar;
    ImageButton searchButton;
    LinearLayout mainLayout;
    ImageView bioImage, shareImage, cartImage;
    /**
     * This field is static, so every AlbumFragment instance shares it, and each new load replaces
     * the reference.
     */
    static AlbumLoadTask loadTask;
    private TextView txtTitle;

    /**
     * Needs rootView already inflated and a CoreActivity host. The album page is shown over
     * SingerActivity, so the search button turns the home screen below to its search page and
     * closes the host.
     */
    void bindViews() {
        progressBar = ((CoreActivity) getActivity()).getProgressBar();
        mainLayout = rootView.findViewById(R.id.fragment_album_mainLayout);
        titleView = rootView.findViewById(R.id.fragment_album_title);
        detailView = rootView.findViewById(R.id.fragment_album_detail);
        artistView = rootView.findViewById(R.id.fragment_album_artist);
        priceView = rootView.findViewById(R.id.fragment_album_price);
        discountPriceView = rootView.findViewById(R.id.fragment_album_priceDC);
        rowImage = rootView.findViewById(R.id.album_fragment_row_image);
        bioImage = rootView.findViewById(R.id.fragment_album_imageBio);
        shareImage = rootView.findViewById(R.id.fragment_album_imageShare);
        cartImage = rootView.findViewById(R.id.fragment_album_imageCart);
        songsRecycler = rootView.findViewById(R.id.fragment_album_songs);
        galleryRecycler = rootView.findViewById(R.id.fragment_album_galleryRecycler);
        evratoRecycler = rootView.findViewById(R.id.fragment_album_evrato);
        // This view is looked up inside this fragment's own rootView, so showTitle writes to a
        // view in this page's layout.
        txtTitle = rootView.findViewById(R.id.activity_core_title);
        searchButton = rootView.findViewById(R.id.img_search);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.showSearchPage();
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the fragment's view is torn down, for example on a
        // back-stack return. Inflating, binding and the fetch therefore happen only the first
        // time, and later calls return the kept view unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_album, container, false);
            // Arguments are required here, because getArguments() returns null when none were set
            // and this line would then throw.
            albumId = getArguments().getString("id");
            bindViews();
            loadTask = new AlbumLoadTask(0);
            loadTask.execute();
        }
        return rootView;
    }

    /**
     * Only mode 0 does any work. A task with any other mode shows nothing, fetches nothing and
     * updates nothing in all three callbacks.
     */
    class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        int mode;

        public AlbumLoadTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This writes the shared fragment field rather than a task-local one, so the bio and
            // share handlers can read the album after the task ends.
            if (mode == 0)
                result = ServiceLocator.getInstance().getMusicApi().getAlbum(albumId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mode == 0) {
                // The content stays hidden until a successful result makes it visible again at the
                // end of onPostExecute.
                mainLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been detached while the request ran. Touching its views or
            // calling requireContext then would fail, so the result is dropped.
            if (!isAdded())
                return;
            if (mode == 0) {
                // On any status other than 200, the content stays hidden and the progress bar
                // visible until the user picks retry or close in the dialog.
                if (result.second == 200) {

                    // The title and detail are rendered from HTML, while the singer title is set
                    // as plain text.
                    titleView.setText(Utils.fromHtml(result.first.getResult().getTitle()));
                    detailView.setText(Utils.fromHtml(result.first.getResult().getDetail()));
                    artistView.setText(result.first.getResult().getSinger_title());

                    // A price of "-1" means no price, and purchased albums show none either.
                    // Otherwise the full price is struck through when a discounted price is given,
                    // so the discounted price beside it reads as the current one.
                    if (result.first.getResult().getPrice().equals("-1") || result.first.getResult().isPurchased()) {
                        if (result.first.getResult().isPurchased()) {
                            priceView.setText("");
                        } else {
                            priceView.setText("");
                        }
                    } else {
                        // Example: price "50000" with dc_price "40000" strikes through the full
                        // price and shows "40000" beside it. With dc_price "-1", the full price
                        // shows normally and the discount line stays empty.
                        priceView.setText(result.first.getResult().getPrice() + " تومان");
                        if (!result.first.getResult().getDc_price().equals("-1"))
                            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // The discount line follows the same rule as the full price: it is empty when
                    // the value is "-1" or the album is purchased.
                    if (result.first.getResult().getDc_price().equals("-1") || result.first.getResult().isPurchased()) {
                        discountPriceView.setText("");
                    } else {
                        discountPriceView.setText(Utils.fromHtml(result.first.getResult().getDc_price() + " تومان"));
                    }

                    bioImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The three keys match the ones BioFragment reads: "image", "title"
                            // and "desc".
                            Fragment fragment = new BioFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("image", result.first.getResult().getSinger_image());
                            bundle.putString("title", result.first.getResult().getSinger_title());
                            bundle.putString("desc", result.first.getResult().getSinger_bio());
                            fragment.setArguments(bundle);
                            ServiceLocator.getInstance().getNavigator().showFragment(fragment, "bio",
                                    getFragmentManager());
                        }
                    });

                    result.first.getResult().isPurchased();
                    cartImage.setVisibility(View.GONE);
                    cartImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar.make(rootView, requireContext().getString(R.string.can_not_access_payment), Snackbar.LENGTH_LONG).show();
                        }
                    });

                    shareImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared plain text has four lines: singer title, album title,
                            // detail and the share text, each passed through fromHtml.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml(result.first.getResult().getSinger_title()) + "\n"
                                    + Utils.fromHtml(result.first.getResult().getTitle()) + "\n"
                                    + Utils.fromHtml(result.first.getResult().getDetail()) + "\n"
                                    + Utils.fromHtml(result.first.getResult().getShare()));
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }
                    });

                    // The songs adapter gets the album's music list together with the album image
                    // and singer title.
                    songsRecycler.setAdapter(new AlbumSongsAdapter((CoreActivity) getActivity(),
                            result.first.getResult().getMusic(), getFragmentManager(),
                            result.first.getResult().getImage(), result.first.getResult().getSinger_title()));
                    songsRecycler.setHasFixedSize(true);
                    songsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    // Nested scrolling is turned off, so drags inside the list do not drive a
                    // nested-scrolling parent.
                    songsRecycler.setNestedScrollingEnabled(false);
                    songsRecycler.setItemAnimator(new DefaultItemAnimator());

                    // Without an evrato section, this recycler keeps no adapter and shows nothing.
                    if (result.first.getResult().getEvrato() != null) {
                        evratoRecycler.setAdapter(new EvratoSectionAdapter((CoreActivity) getActivity(),
                                result.first.getResult().getEvrato(), getFragmentManager(), false));
                        evratoRecycler.setHasFixedSize(true);
                        evratoRecycler.setNestedScrollingEnabled(false);
                        evratoRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                        evratoRecycler.setItemAnimator(new DefaultItemAnimator());
                    }
                    // A failure while setting up the gallery is only logged. This keeps the lines
                    // that reveal the page and hide the progress bar still reachable.
                    try {
                        if (result.first.getResult().getGallery() != null && result.first.getResult().getGallery().size() > 0) {
                            // With two or more images, they fill a horizontal list. With exactly
                            // one, the list is hidden and that image goes into rowImage. With
                            // none, or a null gallery, only the list is hidden.
                            if (result.first.getResult().getGallery().size() > 1) {
                                galleryRecycler.setAdapter(new GalleryAdapter(getActivity(),
                                        result.first.getResult().getGallery()));
                                galleryRecycler.setHasFixedSize(true);
                                galleryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                                galleryRecycler.setItemAnimator(new DefaultItemAnimator());
                                galleryRecycler.setNestedScrollingEnabled(false);
                            } else {
                                galleryRecycler.setVisibility(View.GONE);
                                rowImage.setVisibility(View.VISIBLE);
                                try {
                                    // The image is center-cropped and then given corners rounded
                                    // by 5 dp converted to pixels. The music icon stands in while
                                    // it loads and if loading fails.
                                    Glide.with(getActivity()).load(result.first.getResult().getGallery()
                                            .get(0).getImage())
                                            .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5, requireContext()))))
                                            .error(R.drawable.ic_music)
                                            .placeholder(R.drawable.ic_music)
                                            .into(rowImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            galleryRecycler.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    View.OnClickListener retryClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialogs.dialog.dismiss();
                            // A new task is created because an AsyncTask instance can run only
                            // once. Mode 0 hides the content again and shows the progress bar.
                            loadTask = new AlbumLoadTask(0);
                            loadTask.execute();
                        }
                    };
                    View.OnClickListener closeClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host's progress bar is reset before popping, so it does not stay
                            // visible after this page leaves.
                            mainLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };

                    ErrorDialogHelper.showNetworkDialog(getContext(), retryClick, closeClick);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so returning to this page restores it.
        showTitle(getString(R.string.album));
    }

    public void showTitle(String title) {
        txtTitle.setText(title);
    }

}
