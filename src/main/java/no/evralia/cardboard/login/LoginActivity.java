/*
 * Shows the login layout and swaps the login step fragments into its container.
 */
package no.evralia.cardboard.login;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import no.evralia.cardboard.R;

/**
 * Hosts the two login steps: RequestCodeFragment, then VerifyCodeFragment.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Only runs on a first start; after recreation the fragment manager restores the current
        // step, and adding another would stack a second fragment.
        if (savedInstanceState == null) {
            replaceFragment(RequestCodeFragment.newInstance(null));
        }
    }

    public void replaceFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.login_fragment_container, fragment)
                .commit();
    }
}
