/*
 * Shows contacts in a RecyclerView and narrows them by name through an Android Filter; each
 * contact is held as a JSON string. The adapter keeps two list references: allItems is the full
 * set the filter searches, and items is the list currently bound to rows. When filtering finishes,
 * the filter replaces items, redraws the RecyclerView and notifies the update listener. Tapping a
 * card passes that row's JSON string and position to the item-click listener. The adapter also
 * acts as a contact-list callback that stores loaded contacts in AppSession.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.models.Contact;
import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.common.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, ApiTasks.ContactListListener {

    public interface ItemClickListener {
        void onItemClick(String item, int position);
    }

    public interface UpdateListener {
        void onDataChanged();
    }

    /**
     * Holds the card and its text views for one row; the favorite button is looked up here but not
     * wired by this adapter.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public TextView nameText;
        public TextView descText;
        public boolean selected;
        public ImageButton favoriteButton;

        public ContactViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card_view);
            nameText = itemView.findViewById(R.id.lblContactName);
            descText = itemView.findViewById(R.id.lblContactDesc);
            favoriteButton = itemView.findViewById(R.id.btnfavorite);
            selected = false;
        }
    }

    public class ContactFilter extends Filter {

        /**
         * Held only while the unfiltered branch copies allItems and its size into the result.
         */
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint returns the whole allItems list, which brings back every
            // row once a search is cleared.
            if (constraint != null && constraint.length() != 0) {
                List<String> foundItems = new ArrayList<>();
                for (String strItem : allItems) {
                    try {
                        JSONObject item = new JSONObject(strItem);
                        String name = item.getString("Name");
                        String lastName = item.getString("LastName");
                        // Matching is a case-sensitive substring test on "Name LastName" joined by
                        // one space. For example, Name "Sara" and LastName "Karimi" give "Sara
                        // Karimi", which the constraint "a K" matches but "sara" does not.
                        String str = name + " " + lastName;

                        if (str.contains(constraint)) {
                            foundItems.add(strItem);
                        }
                    } catch (JSONException e) {
                        // An entry that is not valid JSON or lacks Name or LastName is logged and
                        // left out of the filtered result.
                        e.printStackTrace();
                    }
                }
                result.values = foundItems;
                result.count = foundItems.size();
            } else {
                synchronized (lock) {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter delivers results on the UI thread, so items is swapped here rather than
            // during the background search.
            if (filterResults.values != null) {
                items = (ArrayList<String>) filterResults.values;
            } else {
                items = null;
            }
            notifyDataSetChanged();
            // updateListener is called without a null check, so setUpdateListener must run before
            // any filter result is published.
            updateListener.onDataChanged();
        }
    }

    private List<String> items;
    private List<String> allItems;
    private ContactFilter contactFilter = new ContactFilter();
    private ItemClickListener itemClickListener;
    private Context context;
    private UpdateListener updateListener;

    /**
     * items and allItems start as the same list object, so the caller's list backs both until a
     * filter result replaces items.
     */
    public ContactAdapter(List<String> items, Context ctx) {
        this.items = items;
        this.allItems = items;
        context = ctx;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Returns this so the listener can be set in a chained call right after construction.
     */
    public ContactAdapter setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    private void onItemClicked(int pos, View view) {
        if (itemClickListener != null) {
            // The position was captured when the row was bound and is looked up in whatever list
            // items refers to now.
            String json = getItemJson(pos);
            itemClickListener.onItemClick(json, pos);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String strItem = items.get(position);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strItem);
            ContactViewHolder myHolder = (ContactViewHolder) holder;
            // Visibility and enabled state are reset first because a recycled holder may still
            // carry the hidden, disabled state left by an ID -1 row.
            myHolder.descText.setVisibility(View.VISIBLE);
            myHolder.card.setEnabled(true);
            myHolder.nameText.setText(String.format("%s %s", jsonObject.getString("Name"), jsonObject.getString("LastName")).trim());
            // An ID of -1 marks a name-only row: the description is hidden and the card disabled.
            // Any other ID shows contactDes under the name.
            if (jsonObject.getInt("ID") != -1) {
                CharSequence contactDes = jsonObject.getString("contactDes");
                myHolder.descText.setText(contactDes);
            } else {
                myHolder.descText.setVisibility(View.GONE);
                myHolder.card.setEnabled(false);
            }

            // The click listener is set again on every bind so that it carries this row's
            // position.
            myHolder.card.setOnClickListener(view -> onItemClicked(position, view));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_layout, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // Only a non-null list replaces AppSession.contacts; a null result keeps the contacts
        // already stored.
        if (contacts != null) {
            AppSession.contacts = contacts;
        }
    }

    public String getItemJson(int i) {
        return items.get(i);
    }
}
