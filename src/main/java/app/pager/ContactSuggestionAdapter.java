/*
 * Supplies contact suggestions to an AdapterView; each entry is a JSON string with Name, LastName,
 * No and ID fields. The filter matches typed text against a private copy of the list and swaps in
 * the list that is shown. getItem returns only the No value, so selecting a row yields that
 * number. Deleting a row removes it from both lists, starts a lookup task for its ID and a
 * contact-list refresh, then tells the listener. The refreshed contacts come back to this adapter,
 * which stores them in AppSession.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.models.Contact;
import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.common.AppSession;
import app.common.ReceiptUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSuggestionAdapter extends ArrayAdapter<String> implements ApiTasks.ContactListListener {

    public interface SuggestionListener {
        void onSuggestionDeleted(long id, int index);
        void onSuggestionSelected(String item, int selectedIndex);
    }

    public class SuggestionFilter extends Filter {

        /**
         * Held only while the unfiltered branch copies allItems and its size into the result.
         */
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint returns every entry in allItems.
            if (constraint != null && constraint.length() != 0) {

                String v = constraint.toString();
                // Every "IR" is removed and the rest goes through ReceiptUtils.toLatinDigits
                // before matching, so typing "IR12" searches for "12".
                v = v.replace("IR", "");
                v = ReceiptUtils.toLatinDigits(v);

                List<String> foundItems = new ArrayList<>();
                for (String item : allItems) {
                    // The case-sensitive substring test runs on the whole JSON string, so text in
                    // any field, or in a key name, counts as a match.
                    if (item.contains(v)) {
                        foundItems.add(item);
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
            if (filterResults.values != null) {
                items = (ArrayList<String>) filterResults.values;
            } else {
                items = null;
            }

            // A non-empty result notifies a change; an empty one invalidates the data set instead.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    private SuggestionFilter filter = new SuggestionFilter();
    private Context context;
    private List<String> items;
    private List<String> allItems;
    private SuggestionListener listener;

    public ContactSuggestionAdapter(Context context, List<String> items, SuggestionListener listener) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        // allItems is a copy, so removals from items do not touch it. Changes the caller makes to
        // its list after construction are not seen by the filter.
        this.allItems = new ArrayList<>(this.items);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.suggestion_item_layout, parent, false);
        }

        final TextView txtName = convertView.findViewById(R.id.txt_name);
        final TextView txtNo = convertView.findViewById(R.id.txt_no);
        final ImageButton btnDelete = convertView.findViewById(R.id.btn_delete);

        final String item = items.get(position);

        // Even positions get light orange and odd positions white. The color is set on every call
        // because convertView may be a recycled row.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.lightOrange));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The listeners capture this call's position, which later indexes items as it stands at
        // click time.
        convertView.setOnClickListener(view -> onItemSelected(position, view));

        try {
            JSONObject jsonObject = new JSONObject(item);
            txtName.setText(String.format("%s %s", jsonObject.getString("Name"), jsonObject.getString("LastName")));
            txtNo.setText(jsonObject.getString("No"));
            // A number longer than 13 characters is shown at text size 10.
            if (txtNo.getText().length() > 13) {
                txtNo.setTextSize(10);
            }

            btnDelete.setOnClickListener(view -> onDeleteClicked(position, view));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private void onItemSelected(int position, View view) {
        if (listener != null) {
            // getItem returns the No field rather than the JSON, so the listener receives the
            // number, or "" if parsing fails.
            listener.onSuggestionSelected(getItem(position), position);
        }
    }

    private void onDeleteClicked(int position, View view) {
        try {
            // The entry is removed from items first. Its ID then locates the first allItems entry
            // with the same ID.
            JSONObject jsonObject = new JSONObject(items.remove(position));
            long id = jsonObject.getLong("ID");
            for (String itm: allItems) {
                JSONObject tmpJson = new JSONObject(itm);
                long tmpID = tmpJson.getLong("ID");
                if (tmpID == id) {
                    allItems.remove(itm);
                    // The break right after removing is needed: going on with the for-each over
                    // allItems after a remove would throw ConcurrentModificationException.
                    break;
                }
            }

            notifyDataSetChanged();

            // Both tasks start only after the lists are updated. The second passes this adapter as
            // its listener, so onContactsLoaded receives the refreshed contacts.
            new ApiTasks.PaymentLookupTask(null, id).execute();
            new ApiTasks.ContactListTask(this, AppSession.getClientId()).execute();

            if (listener != null) {
                // The listener gets the deleted ID and the position the row had before removal.
                listener.onSuggestionDeleted(id, position);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getItem(int i) {
        try {
            JSONObject jsonObject = new JSONObject(items.get(i));
            return jsonObject.getString("No");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty string stands for an entry that is not valid JSON or has no No field.
        return "";
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // Only a non-null list replaces AppSession.contacts.
        if (contacts != null) {
            AppSession.contacts = contacts;
        }
    }
}
