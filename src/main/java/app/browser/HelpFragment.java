/*
 * Shows a static help screen by inflating its layout; newInstance gives it an empty arguments
 * Bundle.
 */
package app.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syremex.fplusemultipleaccountsforfacebook.R;

public class HelpFragment extends Fragment {
    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_help, container, false);

        return view;
    }
}
