/*
 * Turns a list of EvratoResult entries into rows of a RecyclerView and can insert one native ad
 * row among them. getItemViewType, onBindViewHolder and getItemCount all read mNativeAd, and they
 * must agree: when an ad is set, adapter position 3 is the ad and every later position maps to the
 * result one index lower. onCreateViewHolder inflates a layout chosen by the entry's type.
 * onBindViewHolder then builds that row's data items through the create helpers or static item
 * factories and hands them to a nested RecyclerView or ViewPager. The more button of a type 2 row
 * switches its nested list between horizontal and grid layout and records the choice on the entry.
 */
package app.evrato;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.brimeria.ListItems.BannerEvratoItem;
import com.brimeria.ListItems.ListTools.Adapter.RecyclerView.RecyclerViewDataItemAdapter;
import com.brimeria.ListItems.ListTools.Adapter.ViewPager.ViewPagerDataItemAdapter;
import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.ListItems.MainListEvratoItem;
import com.brimeria.ListItems.MainListEvratoItemGrid;
import com.brimeria.ListItems.SimpleListEvratoItem;
import com.brimeria.ListItems.SliderEvratoItem;
import com.brimeria.ListItems.EvratoTitleItem;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.model.EvratoModel;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Feeds the showcase screen: each EvratoResult becomes one row whose type (1 to 8) picks the
 * layout and how its items are laid out, and an optional native ad is inserted as an extra row.
 */
public class EvratoSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves as the context for inflating layouts and reading strings and resources, and is passed
     * to every item factory.
     */
    CoreActivity activity;
    /**
     * Holds one entry per content row; when an ad is shown, adapter positions past 3 are one
     * higher than the indices in this list.
     */
    List<EvratoModel.EvratoResult> results;
    FragmentManager fragmentManager;

    /**
     * Stays null until setNativeAd is called, and while null no ad row exists; when set, it adds
     * exactly one row at adapter position 3.
     */
    private UnifiedNativeAd mNativeAd;

    /**
     * Only stores the references; whether an ad row appears is decided later by setNativeAd.
     */
    public EvratoSectionAdapter(CoreActivity activity, List<EvratoModel.EvratoResult> results,
                          FragmentManager fragmentManager, boolean showAds) {
        this.activity = activity;
        this.results = results;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Holds the list built by the most recent bind or more-button click, replaced each time, so it
     * reflects only the last row handled; the nested adapters receive the list directly.
     */
    List<? extends DataItemBase> dataItems = null;



    /**
     * Stamps each model with from and fromId before wrapping it, mutating the shared model objects
     * so their origin travels with the item; a null items list throws here, because the for-each
     * loop dereferences it.
     */
    private ArrayList<? extends DataItemBase> createBannerItems(List<EvratoModel.EvratoResultItem> items, String from, String fromId) {
        ArrayList<DataItemBase> dataItems;
        dataItems = new ArrayList<DataItemBase>();
        for (EvratoModel.EvratoResultItem bannerModel : items) {
            bannerModel.setFrom(from);
            bannerModel.setFromId(fromId);

            dataItems.add(new BannerEvratoItem(activity, fragmentManager, bannerModel));
        }
        return dataItems;
    }

    /**
     * Delegates to EvratoTitleItem's default variant, passing the row's origin through unchanged.
     */
    private ArrayList<? extends DataItemBase> createTitleItems(List<EvratoModel.EvratoResultItem> items, String from, String fromId) {
        return EvratoTitleItem.getEvratoTitleDataItems(items, activity, fragmentManager, from, fromId);
    }

    /**
     * A null or empty items list yields an empty list instead of throwing, so a slider row with no
     * items still binds.
     */
    private ArrayList<? extends DataItemBase> createSliderItems(List<EvratoModel.EvratoResultItem> items, String from, String fromId) {
        ArrayList<DataItemBase> dataItems = new ArrayList<>();

        if (items != null && items.size() > 0)
            for (EvratoModel.EvratoResultItem evratoResultItem : items) {
                evratoResultItem.setFrom(from);
                evratoResultItem.setFromId(fromId);
                dataItems.add(new SliderEvratoItem(activity, fragmentManager, evratoResultItem));
            }
        return dataItems;
    }


    /**
     * Same as createTitleItems, but forwards the mode flag; only the type 8 row uses it, passing
     * true.
     */
    private ArrayList<? extends DataItemBase> createTitleItemsWithMode(List<EvratoModel.EvratoResultItem> items, boolean horrizentalMode, String from, String fromId) {
        return EvratoTitleItem.getEvratoTitleDataItems(items, activity, fragmentManager, horrizentalMode, from, fromId);
    }


    /**
     * No notify method is called here, so rows already laid out keep their old positions until the
     * adapter is notified of the change.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        mNativeAd = nativeAd;
    }


    /**
     * Example with an ad and 5 results: positions 0 to 2 return the types of results 0 to 2,
     * position 3 returns 10, and positions 4 and 5 return the types of results 3 and 4. Without an
     * ad, position equals the list index. The value 10 lies outside the content types 1 to 8, so
     * it cannot collide with them.
     */
    @Override
    public int getItemViewType(int position) {
        // The native ad takes the fourth row and shifts the following entries by one
        if (position == 3 && mNativeAd != null) {
            return 10;
        }
        if (mNativeAd != null && position > 3)
            return results.get(position - 1).getType();
        else {
            return results.get(position).getType();
        }
    }

    /**
     * Types 1, 3, 5, 6, 7 and 8 share one layout, type 2 adds a title and more button, and type 4
     * holds the slider pager. Any other type leaves layoutId at 0, so no holder is built and null
     * is returned.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        int layoutId = 0;

        switch (viewType) {
            case 1:
                layoutId = R.layout.evrato_fragment_recycler;
                break;
            case 2:
                layoutId = R.layout.evrato_recycler_more_button;
                break;
            case 3:
                layoutId = R.layout.evrato_fragment_recycler;
                break;
            case 4:
                layoutId = R.layout.evrato_banner_slider;
                break;
            case 5:
                layoutId = R.layout.evrato_fragment_recycler;
                break;
            case 6:
                layoutId = R.layout.evrato_fragment_recycler;
                break;
            case 7:
                layoutId = R.layout.evrato_fragment_recycler;
                break;
            case 8:
                layoutId = R.layout.evrato_fragment_recycler;
                break;
        }
        // Checked after the switch because 10 has no case there, so layoutId is still 0 for the ad
        // row.
        if (viewType == 10) {
            View unifiedNativeLayoutView = LayoutInflater.from(activity).inflate(R.layout.ad_unified, parent, false);
            return new AdViewHolder(unifiedNativeLayoutView);
        }
        if (layoutId != 0) {
            viewHolder = new EvratoViewHolder(LayoutInflater.from(activity)
                    .inflate(layoutId, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Headline, body and call to action are written unconditionally. Icon, rating and advertiser
     * are optional, so they are set INVISIBLE rather than GONE, which keeps their space and the
     * layout does not shift between ads.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    private void prepareSliderHolder(EvratoViewHolder holder) {
    }

    /**
     * Receives the holder created for the same position's view type, so the branch taken here must
     * mirror getItemViewType.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("LOGs", " position " + position);

        // Must match getItemViewType exactly, or the cast to AdViewHolder here or to
        // EvratoViewHolder below fails.
        if (position == 3 && mNativeAd != null) {
            populateNativeAdView(mNativeAd, ((AdViewHolder) holder).getAdView());
            return;
        }
        // Example: with an ad, adapter position 4 becomes list index 3, the entry that would have
        // sat at position 3 without the ad.
        if (mNativeAd != null && position > 3)
            position--;

        final EvratoModel.EvratoResult entry = results.get(position);
        final EvratoViewHolder evratoHolder =
                (EvratoViewHolder) holder;
        // Switches on the entry's own type, which is the same value getItemViewType returned, so
        // the holder's layout has the views each branch touches.
        switch (entry.getType()) {
            case 1:
                // Each branch makes visible only the views its type needs; nothing here hides them
                // again.
                evratoHolder.bannerRecycler.setVisibility(View.VISIBLE);
                dataItems = createBannerItems(entry.getItems(), entry.getFrom(), entry.getFromId());
                RecyclerViewDataItemAdapter.initializeHorrizentalRecyclerView(evratoHolder.bannerRecycler, dataItems);
                break;
            case 2:
                evratoHolder.listRecycler.setVisibility(View.VISIBLE);
                evratoHolder.listBorder.setVisibility(View.VISIBLE);
                evratoHolder.titleView.setText(entry.getTitle());
                evratoHolder.titleLayout.setVisibility(View.VISIBLE);
                // isMore lives on the entry, so rebinding a recycled row restores the layout the
                // user last chose instead of resetting it.
                if (entry.isMore()) {
                    evratoHolder.moreButton.setText(activity.getString(R.string.close));
                    dataItems = MainListEvratoItemGrid.getMainListDataItemsGrid(entry.getItems(), activity, fragmentManager, entry.getFrom(), entry.getFromId());
                    // The grid width comes from the columns integer resource rather than a fixed
                    // number.
                    int columns = activity.getResources().getInteger(R.integer.columns);
                    RecyclerViewDataItemAdapter.initializeGridRecyclerView(evratoHolder.listRecycler, columns, dataItems);
                } else {
                    dataItems = MainListEvratoItem.getMainListDataItems(entry.getItems(), activity, fragmentManager, entry.getFrom(), entry.getFromId());
                    RecyclerViewDataItemAdapter.initializeHorrizentalRecyclerView(evratoHolder.listRecycler, dataItems);
                    evratoHolder.moreButton.setText(activity.getString(R.string.more));
                }
                // Toggles the list between horizontal and grid layout
                evratoHolder.moreButton.setOnClickListener(view -> {
                    // Decides from the current layout manager rather than from entry.isMore,
                    // treating a GridLayoutManager as the expanded state; setMore keeps the entry
                    // in step so a later rebind matches.
                    if (evratoHolder.listRecycler.getLayoutManager() instanceof GridLayoutManager) {
                        evratoHolder.moreButton.setText(activity.getString(R.string.more));
                        dataItems = MainListEvratoItem.getMainListDataItems(entry.getItems(), activity, fragmentManager, entry.getFrom(), entry.getFromId());
                        RecyclerViewDataItemAdapter.initializeHorrizentalRecyclerView(evratoHolder.listRecycler, dataItems);
                        entry.setMore(false);
                    } else {
                        evratoHolder.moreButton.setText(activity.getString(R.string.close));
                        dataItems = MainListEvratoItemGrid.getMainListDataItemsGrid(entry.getItems(), activity, fragmentManager, entry.getFrom(), entry.getFromId());
                        int columns = activity.getResources().getInteger(R.integer.columns);
                        RecyclerViewDataItemAdapter.initializeGridRecyclerView(evratoHolder.listRecycler, columns, dataItems);
                        entry.setMore(true);
                    }
                });
                break;
            case 3:
                // Title items in a grid of exactly 2 columns, unlike type 8, which reads its
                // column count from resources.
                evratoHolder.bannerRecycler.setVisibility(View.VISIBLE);
                dataItems = createTitleItems(entry.getItems(), entry.getFrom(), entry.getFromId());
                RecyclerViewDataItemAdapter.initializeGridRecyclerView(evratoHolder.bannerRecycler, 2, dataItems);
                break;
            case 4:
                prepareSliderHolder(evratoHolder);
                dataItems = createSliderItems(entry.getItems(), entry.getFrom(), entry.getFromId());
                // The pager gets its adapter first; the indicator is attached afterwards so that
                // it is bound to a pager which already has its pages.
                ViewPagerDataItemAdapter.initializeViewPager(evratoHolder.sliderPager, dataItems);
                evratoHolder.slideIndicator.setViewPager(evratoHolder.sliderPager);
                Log.d("LOGs", position + " position");
                break;
            case 5:
                // Title items in a horizontal list.
                evratoHolder.bannerRecycler.setVisibility(View.VISIBLE);
                dataItems = createTitleItems(entry.getItems(), entry.getFrom(), entry.getFromId());
                RecyclerViewDataItemAdapter.initializeHorrizentalRecyclerView(evratoHolder.bannerRecycler, dataItems);
                break;
            case 6:
                // Title items in a vertical linear list.
                evratoHolder.bannerRecycler.setVisibility(View.VISIBLE);
                dataItems = createTitleItems(entry.getItems(), entry.getFrom(), entry.getFromId());
                RecyclerViewDataItemAdapter.initializeLinearRecyclerView(evratoHolder.bannerRecycler, dataItems);
                break;
            case 7:
                // Built by SimpleListEvratoItem instead of the create helpers, laid out as a
                // vertical linear list.
                evratoHolder.bannerRecycler.setVisibility(View.VISIBLE);
                dataItems = SimpleListEvratoItem.getSimpleListEvratoItems(entry.getItems(), activity, fragmentManager, entry.getFrom(), entry.getFromId());
                RecyclerViewDataItemAdapter.initializeLinearRecyclerView(evratoHolder.bannerRecycler, dataItems);
                break;
            case 8:
                // Title items built with mode true, in a grid whose column count comes from the
                // same resource as type 2.
                evratoHolder.bannerRecycler.setVisibility(View.VISIBLE);
                dataItems = createTitleItemsWithMode(entry.getItems(), true, entry.getFrom(), entry.getFromId());
                int columns = activity.getResources().getInteger(R.integer.columns);
                RecyclerViewDataItemAdapter.initializeGridRecyclerView(evratoHolder.bannerRecycler, columns, dataItems);
                break;
        }
    }

    /**
     * Returns 0 if any entry is null, logging the index of the first null. Otherwise it returns
     * the list size, plus one for the ad row; for example, 5 results and an ad give 6 rows.
     */
    @Override
    public int getItemCount() {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i) == null) {
                Log.e("null in getItemCount()", "index= " + i);
                return 0;
            }
        }
        if (results == null || results.size() <= 0 || results.get(0) == null)
            return 0;
        else {
            if (mNativeAd!=null)
                return results.size() + 1;
            else
            return results.size();
        }
    }


    /**
     * Registers each asset view with the UnifiedNativeAdView once, when the holder is created, so
     * populateNativeAdView only has to fill in the values.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);

            // The MediaView will display a video asset if one is present in the ad, and the
            // first image asset otherwise.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            // The MediaView is registered along with the other assets, but the ad content it
            // displays is filled by the SDK, not by populateNativeAdView.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

    }

    /**
     * Looks up every view that any of the three row layouts might contain. An id missing from the
     * inflated layout leaves its field null, so type 2 touches only the list, title and button
     * views, type 4 only the pager and indicator, and the other types only bannerRecycler.
     */
    class EvratoViewHolder extends RecyclerView.ViewHolder {
        ViewPager sliderPager;
        private final FrameLayout sliderViewPagerFrame;
        private final CircleIndicator slideIndicator;

        RecyclerView bannerRecycler;
        RecyclerView listRecycler;
        View listBorder;
        TextView moreButton;
        TextView titleView;
        LinearLayout titleLayout;

        public EvratoViewHolder(View v) {
            super(v);
            sliderPager = v.findViewById(R.id.main_fragment_recycler_slider_pager);
            sliderViewPagerFrame = v.findViewById(R.id.main_fragment_recycler_slider_pager_frame);
            slideIndicator = v.findViewById(R.id.indicator);
            bannerRecycler = v.findViewById(R.id.main_fragment_recycler_banner);
            listRecycler = v.findViewById(R.id.main_fragment_recycler_list);
            listBorder = v.findViewById(R.id.main_fragment_recycler_list_boarder);
            titleView = v.findViewById(R.id.main_fragment_recycler_list_title);
            titleLayout = v.findViewById(R.id.main_fragment_recycler_list_title_layout);
            moreButton = v.findViewById(R.id.main_fragment_recycler_list_more);
        }
    }
}
