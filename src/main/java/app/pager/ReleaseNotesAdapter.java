/*
 * Shows one row per release note, with a title built from the version name and the note text below
 * it.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;
import com.valdelix.models.ReleaseNote;

import java.util.List;

/** Each release: its version and what it brought. */
public class ReleaseNotesAdapter extends RecyclerView.Adapter<ReleaseNotesAdapter.NoteViewHolder> {
    private final Context context;
    private final List<ReleaseNote> notes;

    public ReleaseNotesAdapter(Context context, List<ReleaseNote> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteViewHolder(LayoutInflater.from(context).inflate(R.layout.template_note, parent, false));
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        // The version name is inserted into the release_version string resource as its format
        // argument.
        holder.titleText.setText(context.getString(R.string.release_version, notes.get(position).getVersionName()));
        holder.commentText.setText(notes.get(position).getNotes());
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Finds the two text views once per row, so binds do not look them up again.
     */
    static class NoteViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView commentText;

        NoteViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.txt_title);
            commentText = v.findViewById(R.id.txt_comment);
        }
    }
}
