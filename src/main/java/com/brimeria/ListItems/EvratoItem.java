/*
 * Shows one Evrato result as a list row with a rounded thumbnail, and opens that result when the
 * row is tapped. The constructors only store the activity, the fragment manager, the result and
 * the from/fromId pair. initializeView starts a Glide image load into the holder's image view and
 * installs a click handler that passes the result and that pair to EvratoAdapter.openEvratoItem.
 * releaseView clears the same Glide request, so the two calls are meant to come in pairs for each
 * bound view.
 */
package com.brimeria.ListItems;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import app.evrato.EvratoAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.model.EvratoModel;
import com.brimeria.util.Utils;

public class EvratoItem extends DataItemBase {
    ImageView imageView;
    CoreActivity activity;
    EvratoModel.EvratoResultItem evratoItem;
    private FragmentManager fragmentManager;
    private RequestOptions requestOptions;
    String from = "";
    String fromId = "";

    public EvratoItem(CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem, String from, String fromId) {
        super(R.layout.evrato_competition_row);
        this.evratoItem = evratoItem;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.from = from;
        this.fromId = fromId;
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners((int)Utils.convertDpToPixel(10, activity)));
    }

    @Override
    public void initializeView(View view) {
        // The image view comes from the holder rather than from the view argument, so the holder
        // must already be attached when this runs.
        imageView = (ImageView) this.getHolder().findView(R.id.evrato_image);

        RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(evratoItem.getImage()).apply(new RequestOptions()
                .transform(new Transformation[]{
                        new CenterCrop(),
                        new RoundedCorners((int)Utils.convertDpToPixel(5, activity))}
                 ))
        .placeholder(
            evratoItem.getAction().equals("user_play_list_item")?
                    R.drawable.ic_playlist : R.drawable.ic_music);
        // The placeholder and the error image follow one rule: ic_playlist when the action is
        // exactly "user_play_list_item", and ic_music for any other action; a null action would
        // throw here.
        requestBuilder.error(
                !evratoItem.getAction().equals("user_play_list_item") ?
                        R.drawable.ic_music : R.drawable.ic_playlist).into(this.imageView);

        view.setOnClickListener(v -> {
            // Reads the from and fromId fields declared in this class, not same-named fields that
            // a subclass may declare.
            EvratoAdapter.openEvratoItem(this.evratoItem, this.activity, this.fragmentManager, from, fromId);
        });
    }

    @Override
    public void releaseView() {
        super.releaseView();
        // Cancels any pending load for this image view and drops its image before the row is
        // reused.
        Glide.with(activity.getApplicationContext()).clear(this.imageView);
    }

    /**
     * Lets subclasses give their own row layout; the public constructor always uses
     * evrato_competition_row.
     */
    protected EvratoItem(int layoutResourceID, CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem, String from, String fromId) {
        super(layoutResourceID);
        this.evratoItem = evratoItem;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.from = from;
        this.fromId = fromId;

        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(30));
    }
}
