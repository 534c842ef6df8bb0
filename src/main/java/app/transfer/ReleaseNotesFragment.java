/*
 * Shows release notes in a list, either all of them or only the note for the running app version.
 * Notes come from the "release_notes" argument when present; otherwise a ReleaseNotesTask fetches
 * them and its callback copies and shows the result. When nothing is loaded, or the current
 * version has no note, the surrounding BasicDialogFragment is found by its tag and dismissed.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.models.ReleaseNote;
import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.common.ReceiptUtils;
import app.pager.ReleaseNotesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReleaseNotesFragment extends Fragment implements ApiTasks.ReleaseNotesListener {

    /**
     * Set only from the "show_this_version" argument, and false by default.
     */
    private boolean showThisVersion;
    private ArrayList<ReleaseNote> releaseNotes;
    private RecyclerView recyclerView;
    private ReleaseNote selectedNote;

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            showThisVersion = args.getBoolean("show_this_version", false);
            releaseNotes = args.getParcelableArrayList("release_notes");
        }
    }

    private void showNotes() {
        // Only a note whose version name equals the app's own is kept, and the list is cut down to
        // that single entry.
        if (showThisVersion) {
            ReceiptUtils.forEachSafely(releaseNotes, this::selectIfCurrent);
            // No matching note means there is nothing to show, so the dialog closes instead of
            // showing an empty list.
            if (selectedNote == null) {
                dismissDialog();
                return;
            }
            releaseNotes.clear();
            releaseNotes.add(selectedNote);
        } else {
            Collections.sort(releaseNotes, ReleaseNotesFragment::compareByVersionDesc);
        }
        ReleaseNotesAdapter adapter = new ReleaseNotesAdapter(getContext(), releaseNotes);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void dismissDialog() {
        // Looks the host up in the activity's fragment manager by BasicDialogFragment.TAG. Nothing
        // happens when no such dialog is found.
        BasicDialogFragment dialog = (BasicDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void selectIfCurrent(ReleaseNote releaseNote) {
        if (releaseNote.getVersionName().equals(ReceiptUtils.getVersionName()))
            selectedNote = releaseNote;
    }

    @Override
    public void onReleaseNotesLoaded(List<ReleaseNote> list) {
        // A null or empty result closes the dialog rather than showing an empty list.
        if (list == null || list.size() == 0) {
            dismissDialog();
            return;
        }
        releaseNotes = new ArrayList<>(list);
        showNotes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_release_note, container, false);
        findViews(view);
        if(releaseNotes == null)
            loadNotes();
        else
            showNotes();
        return view;
    }

    private void findViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    /**
     * Returns 1 when isNewerVersion holds for note1 over note2, -1 for the reverse, and 0 when
     * neither holds. Collections.sort is stable, so notes that compare as 0 keep their incoming
     * order.
     */
    private static int compareByVersionDesc(ReleaseNote note1, ReleaseNote note2) {
        return ReceiptUtils.isNewerVersion(note1.getVersionName(), note2.getVersionName()) ? 1
                : ReceiptUtils.isNewerVersion(note2.getVersionName(), note1.getVersionName()) ? -1 : 0;
    }

    private void loadNotes() {
        ApiTasks.ReleaseNotesTask task = new ApiTasks.ReleaseNotesTask(this);
        task.execute();
    }
}
