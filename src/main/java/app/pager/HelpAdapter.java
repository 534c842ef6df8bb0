/*
 * Binds service menu items to rows and forwards taps to a listener set through
 * setItemClickListener. Each bind sets the text, the colours, the enabled state and a new click
 * handler from the item at that position.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.model.ServiceMenuItem;

import java.util.List;

/** A list of services (title and description in the item's colours); a tap reports the service's id. */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ServiceViewHolder> {

    private final Context context;
    private final List<ServiceMenuItem> items;
    /**
     * May stay null, in which case taps are ignored.
     */
    private ItemClickListener itemClickListener;

    public HelpAdapter(Context context, List<ServiceMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public interface ItemClickListener {
        void onItemClick(int id);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        final ServiceMenuItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getDescription());
        // The item's colours are resource ids, resolved through the context's resources on every
        // bind.
        holder.itemView.setBackgroundColor(context.getResources().getColor(item.getBackgroundColor()));
        holder.titleText.setTextColor(context.getResources().getColor(item.getTextColor()));
        holder.itemView.setEnabled(item.isEnabled());
        // Disabled rows are drawn at half opacity.
        holder.itemView.setAlpha(item.isEnabled() ? 1f : 0.5f);
        // A new listener is set on every bind, so a recycled row reports the id of the item now
        // bound to it.
        holder.itemView.setOnClickListener(v -> {
            // The enabled check is made again here so a disabled item never reaches the listener,
            // and a missing listener simply drops the tap.
            if (item.isEnabled() && itemClickListener != null)
                itemClickListener.onItemClick(item.getId());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView descriptionText;

        ServiceViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.lblServiceTitle);
            descriptionText = v.findViewById(R.id.lblServiceDescription);
        }
    }
}
