/*
 * Shows one help page whose title and picture resource the setters store in the fragment's
 * arguments Bundle, and onCreateView reads them back from there. Because the arguments survive
 * recreation, a rebuilt page shows the same content, which plain fields would lose.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;
import com.valdelix.components.GifView;

/** One page of a help pager: a title over a picture of the screen it explains (kept in the arguments, which a recreated
 *  page gets back). */
public class HelpPageFragment extends Fragment {
    private String pageTitle;
    private int pageRawResource;

    public void setPageTitle(String pageTitle) {
        pageArguments().putString("page_title", pageTitle);
    }

    public void setPageRawResource(int pageRawResource) {
        pageArguments().putInt("page_raw_resource", pageRawResource);
    }

    /**
     * Creates the Bundle on first use, so either setter can be called first.
     */
    private Bundle pageArguments() {
        if (getArguments() == null)
            setArguments(new Bundle());
        return getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageTitle = pageArguments().getString("page_title");
        pageRawResource = pageArguments().getInt("page_raw_resource");
        View view = inflater.inflate(R.layout.fragment_help_page, container, false);
        ((TextView) view.findViewById(R.id.lblPageTitle)).setText(pageTitle);
        // getInt gives 0 when no resource was set, leaving the picture view as inflated.
        if (pageRawResource != 0)
            ((GifView) view.findViewById(R.id.gifPage)).setImageResource(pageRawResource);
        return view;
    }
}
