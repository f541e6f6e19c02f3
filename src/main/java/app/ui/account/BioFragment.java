/*
 * Shows a singer's bio page built from three string arguments: "title", "desc" and "image". The
 * title and description are rendered from HTML. The image is loaded with Glide, center-cropped and
 * rounded by 5 dp. Unlike the album page, the view is inflated anew on each call.
 */
package app.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brimeria.R;
import com.brimeria.util.Utils;

public class BioFragment extends Fragment {

    View rootView;
    String title, description, imageUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bio, container, false);

        // Arguments are required; without them getArguments() returns null and these reads throw
        // outside the try block.
        title = this.getArguments().getString("title");
        imageUrl = this.getArguments().getString("image");
        description = this.getArguments().getString("desc");

        // Any failure while binding the text or starting the image load is logged, and the
        // inflated view is still returned.
        try {
            TextView titleView = rootView.findViewById(R.id.fragment_bio_title);
            TextView descView = rootView.findViewById(R.id.fragment_bio_des);
            ImageView imageView = rootView.findViewById(R.id.fragment_bio_image);
            titleView.setText(Utils.fromHtml(title));
            descView.setText(Utils.fromHtml(description));

            Glide.with(getActivity()).load(imageUrl)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int) Utils.convertDpToPixel(5, requireContext())))).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }
}
