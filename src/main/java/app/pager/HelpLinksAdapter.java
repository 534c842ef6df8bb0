/*
 * Lists help entries in a RecyclerView, each row showing a title and a tappable HTML link to the
 * entry's video URL. Rows are inflated from one layout, and the holder caches both text views.
 * Each bind rebuilds the link text for that position.
 */
package app.pager;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.model.LinkInfo;

import java.util.List;

public class HelpLinksAdapter extends RecyclerView.Adapter<HelpLinksAdapter.HelpLinksViewHolder> {

	Context context;
	private List<LinkInfo> links;

	public HelpLinksAdapter(Context context, List<LinkInfo> links) {
		this.context = context;
		this.links = links;
	}

	@Override
	public HelpLinksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.help_links_item, parent, false);
		return new HelpLinksViewHolder(view);
	}

	@Override
	public void onBindViewHolder(HelpLinksViewHolder holder, int position) {
		LinkInfo item = links.get(position);
		holder.getViaText().setText(item.getTitle());
		// Html.fromHtml turns the anchor into a link span; the label is fixed and only the href
		// changes per item.
		holder.getMovieText().setText(Html.fromHtml(
				"<a href=\""+ item.getLinkUrl() +"\">تماشای فیلم آموزشی</a> "));


		// Without LinkMovementMethod the span looks like a link, but tapping it does nothing.
		holder.getMovieText().setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	public int getItemCount() {
		// Unlike a null-checked count, this needs links to be non-null.
		return links.size();
	}
	
	public class HelpLinksViewHolder extends RecyclerView.ViewHolder {
		
		private TextView viaText;
		private TextView movieText;
		

		public HelpLinksViewHolder(View v) {
			super(v);
			viaText = v.findViewById(R.id.txtVia);
			movieText = v.findViewById(R.id.txtMovie);
		}

		public TextView getViaText() { return viaText; }
		public TextView getMovieText() { return movieText; }
	}
}
