/*
 * Shows a title and a login button that opens RegisterActivity. The title comes from the "title"
 * argument set by newInstance and stays empty when that argument is absent.
 */
package app.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brimeria.R;
import com.brimeria.activity.RegisterActivity;

public class NoLoginFragment extends Fragment{
    String title = "";
    View rootView;
    TextView titleView;
    /**
     * Putting the title in the argument Bundle keeps it when the system recreates the fragment.
     */
    public static NoLoginFragment newInstance(String title)
    {
        NoLoginFragment fragment = new NoLoginFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_no_login, container, false);

        Bundle args = getArguments();
        if(args != null && args.containsKey("title"))
        {
            title = args.getString("title");
        }



        bindViews();
        return rootView;
    }

    /**
     * Needs rootView to be inflated first, so it is called from onCreateView after inflation.
     */
    void bindViews()
    {
        titleView = rootView.findViewById(R.id.txt_title);
        titleView.setText(title);
        rootView.findViewById(R.id.btn_login).setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), RegisterActivity.class);
            startActivity(intent);
        });
    }
}
