package com.brimeria.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.ui.account.LoginSignUpFragment;

import com.brimeria.R;
import com.brimeria.util.FragmentUtils;

/**
 * Hosts the account screens in R.id.container, starting with LoginSignUpFragment. The landing
 * screen shows the header and footer without a toolbar; the login and sign-up forms show a
 * toolbar whose arrow goes back. Back on a stacked screen pops it.
 */
public class RegisterActivity extends CoreActivity {

    Toolbar toolbar;
    View header;
    View footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        header = findViewById(R.id.layout_header);
        footer = findViewById(R.id.layout_footer);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
            FragmentUtils.changeFragment(new LoginSignUpFragment(), getSupportFragmentManager(), false, LoginSignUpFragment.TAG, R.id.container);
    }

    public void configureLandingToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void configureLandingLayout() {
        header.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    public void configureFormToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void configureFormLayout() {
        header.setVisibility(View.VISIBLE);
        footer.setVisibility(View.GONE);
    }

    public void hideHeader() {
        header.setVisibility(View.GONE);
    }

    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }
}
