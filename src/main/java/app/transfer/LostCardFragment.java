/*
 * Displays a fixed lost-card screen by inflating its layout; it reads no arguments and keeps no
 * state.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;

import java.io.Serializable;

public class LostCardFragment extends Fragment implements Serializable {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_lost_card, container, false);
    }


}
