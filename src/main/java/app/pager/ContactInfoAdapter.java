/*
 * Lists a contact's detail values in read-only text fields, each row with a delete button; every
 * entry is a JSON string holding a Value and an ID. The mode is compared with ordinals of
 * ContactDetailFragment.ContactMode. It decides whether delete buttons show and what a confirmed
 * delete does. In Edit mode the entry's ID goes to the delete listener; in any other mode the
 * entry is removed from the local list at once. setMode redraws every row so that button
 * visibility follows the new mode.
 */
package app.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.fragment.ContactDetailFragment;
import com.eshqabad.mobilebank.R;

import app.common.ReceiptUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.InfoViewHolder> {

    public interface DeleteListener {
        void onContactDeleted(long id);
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public EditText infoText;
        public ImageButton deleteButton;

        public InfoViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card_view);
            infoText = itemView.findViewById(R.id.lblContactInfoText);
            deleteButton = itemView.findViewById(R.id.btnDelete);
        }
    }

    private List<String> items;
    /**
     * Stores a ContactMode ordinal. It is 0 until setMode is called.
     */
    private int mode;
    private Context context;
    private DeleteListener deleteListener;

    public ContactInfoAdapter(List<String> items, Context ctx) {
        this.items = items;
        this.context = ctx;
    }

    @Override
    public ContactInfoAdapter.InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_item_layout, parent, false);
        return new ContactInfoAdapter.InfoViewHolder(view);
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        String strItem = items.get(position);
        try {
            JSONObject jsonObject = new JSONObject(strItem);
            holder.infoText.setText(jsonObject.getString("Value"));

            // Any mode other than View shows the delete button, so both Edit and any other mode
            // allow deleting.
            if (this.mode != ContactDetailFragment.ContactMode.View.ordinal()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            // The listener captures this bind's position, which the dialog later uses to find the
            // entry in items.
            holder.deleteButton.setOnClickListener(view -> showDeleteDialog(position, view));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Editing is disabled after every bind, including when parsing failed, so the EditText
        // serves only as a display.
        ReceiptUtils.disableEditing(holder.infoText);
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    private void showDeleteDialog(int pos, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(R.string.delete_contact_info_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // In Edit mode the list is not changed here. Removing the entry is
                            // left to the delete listener, which must be set before a delete is
                            // confirmed.
                            if (mode == ContactDetailFragment.ContactMode.Edit.ordinal()) {
                                String strItem = items.get(pos);
                                JSONObject jsonObject = new JSONObject(strItem);
                                long id = jsonObject.getLong("ID");
                                deleteListener.onContactDeleted(id);
                            } else {
                                // Outside Edit mode the entry is removed from the same list object
                                // the caller passed in. All rows are then redrawn, so every later
                                // entry moves up one position.
                                items.remove(pos);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing no only closes the dialog; the list and the listener are left
                        // untouched.
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
