package com.brimeria.ListItems;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import app.evrato.EvratoAdapter;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.load.n;
import com.bumptech.glide.load.r.d.r;
import com.bumptech.glide.load.r.d.z;
import com.bumptech.glide.p.f_2;
import com.brimeria.ListItems.ListTools.DataItem.DataItemBase;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.model.EvratoModel;
import com.brimeria.util.Utils;

/**
 * A showcase row that loads the item's image and opens the item on click, passing from and fromId
 * along.
 */
public class EvratoItem extends DataItemBase {
    ImageView imageView;
    CoreActivity activity;
    EvratoModel.EvratoResultItem evratoItem;
    private FragmentManager fragmentManager;
    private com.bumptech.glide.p.f_2 requestOptions;
    String from = "";
    String fromId = "";

    public EvratoItem(CoreActivity activity, FragmentManager fragmentManager, EvratoModel.EvratoResultItem evratoItem, String from, String fromId) {
        super(R.layout.evrato_competition_row);
        this.evratoItem = evratoItem;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.from = from;
        this.fromId = fromId;
        // The 10dp value is turned into pixels for this device, and the cast drops any fraction.
        requestOptions = f_2.b(new z((int)Utils.convertDpToPixel(10, activity)));
    }

    @Override
    public void initializeView(View view) {
        // The image view is found through the holder, not the view passed in.
        imageView = (ImageView) this.getHolder().findView(R.id.evrato_image);

        // getAction() must be non-null. Both drawable calls pick ic_playlist for
        // "user_play_list_item" and ic_music otherwise; the second test is negated but agrees.
        i_2 requestBuilder = (i_2) b_2.a(activity).a(evratoItem.getImage()).a(new f_2()
                .a(new n[]{
                        new r(),
                        new z((int)Utils.convertDpToPixel(5, activity))}
                 ))
        .b(
            evratoItem.getAction().equals("user_play_list_item")?
                    R.drawable.ic_playlist : R.drawable.ic_music);
        ((i_2) requestBuilder.a(
                !evratoItem.getAction().equals("user_play_list_item") ?
                        R.drawable.ic_music : R.drawable.ic_playlist)).a(this.imageView);

        // The click reads this row's item and source fields when it fires, not when it is bound.
        view.setOnClickListener(v -> {
            EvratoAdapter.openEvratoItem(this.evratoItem, this.activity, this.fragmentManager, from, fromId);
        });
    }

    @Override
    public void releaseView() {
        super.releaseView();
        // This uses the application context and relies on imageView having been set by
        // initializeView.
        b_2.d(activity.getApplicationContext()).a(this.imageView);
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

        int padding = (int)Utils.convertDpToPixel(10, activity);

        if(layoutResourceID == R.layout.main_fragment_list_row)
            padding = (int)Utils.convertDpToPixel(10, activity);

        requestOptions = f_2.b(new z(30));
    }
}
