/*
 * Shows navigation entries in a RecyclerView, each as an icon button with a title, and reports
 * taps by entry id. onCreateViewHolder inflates one row layout, and NavViewHolder caches its three
 * views. onBindViewHolder fills those views from the NavItem at that position, or collapses the
 * row when the item is hidden. Taps go through notifyItemClick to whatever listener setListener
 * last stored, so a listener set after binding still receives them.
 */
package app.pager;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.model.NavItem;

import java.util.List;

public class BottomNavAdapter extends RecyclerView.Adapter<BottomNavAdapter.NavViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<NavItem> items;
    private Context context;

    /**
     * Optional; taps are dropped while it is null.
     */
    private OnNavItemClickListener listener;

    public interface OnNavItemClickListener{
        void onItemClick(int navItemId);
    }

    public BottomNavAdapter(List<NavItem> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.navigation_menu_bottom_items_layout, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        NavItem navItem = items.get(position);
        // Hidden items keep their slot but collapse to GONE, so adapter positions still match list
        // indices.
        if(navItem.isVisible()){
            Drawable icon = context.getResources().getDrawable(navItem.getIconRes());
            // SRC_IN keeps the drawable's shape but paints it entirely in the one icon color.
            icon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorIcon), PorterDuff.Mode.SRC_IN));

            holder.titleText.setText(navItem.getTitle());
            holder.container.setVisibility(View.VISIBLE);
            holder.container.setEnabled(navItem.isEnabled());
            holder.iconButton.setEnabled(navItem.isEnabled());
            holder.iconButton.setImageDrawable(icon);
            // Only the icon button is wired for clicks; the container and title are not.
            holder.iconButton.setOnClickListener(v -> {
                notifyItemClick(navItem, v);
            });
        } else{
            // A recycled holder keeps its previous text, icon and listener here; only its
            // visibility changes.
            holder.container.setVisibility(View.GONE);
        }
    }

    private void notifyItemClick(NavItem navItem, View v){
        // Reports the item's own id, not its adapter position.
        if(listener != null)
            listener.onItemClick(navItem.getId());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class NavViewHolder extends RecyclerView.ViewHolder{

        public ImageButton iconButton;
        public TextView titleText;
        public LinearLayout container;
        public NavViewHolder(View v) {
            super(v);
            iconButton = v.findViewById(R.id.btn_icon);
            titleText = v.findViewById(R.id.txt_title);
            container = v.findViewById(R.id.main_container);
        }
    }

    public void setListener(OnNavItemClickListener listener) {
        this.listener = listener;
    }
}
