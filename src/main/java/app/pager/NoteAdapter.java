/*
 * Fills a ListView row for each NoteItem, setting its title and comment in the template_note
 * layout. It reuses a recycled row view when the list passes one in.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eshqabad.mobilebank.R;

import app.model.NoteItem;

import java.util.List;

public class NoteAdapter extends ArrayAdapter<NoteItem> {
	
	public NoteAdapter(Context context, List<NoteItem> objects) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default text view.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NoteItem item = getItem(position);
		if(view == null){
			view = LayoutInflater.from(getContext())
					.inflate(R.layout.template_note, parent, false);
		}

		TextView title = view.findViewById(R.id.txt_title);
		TextView comment = view.findViewById(R.id.txt_comment);
		
		title.setText(item.getTitle());
		comment.setText(item.getComment());
		
		return view;
	}
}
