/*
 * A text view that, when its XML attributes enable copying, puts its whole text on the clipboard
 * on a long press, labelled with a configurable title, and shows a toast confirming the copy. The
 * flag and title are read from styled attributes in the constructor and can be changed later
 * through the setters.
 */
package com.valdelix.usercontrols;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.client.ToastMessages;

import com.eshqabad.mobilebank.R;

public class SmartTextView extends AppCompatTextView implements View.OnLongClickListener {
    private boolean copyEnabled;
    private String copyTitle;

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartTextView);
        // Copying stays off unless the layout sets copyEnabled to true.
        this.copyEnabled = typedArray.getBoolean(R.styleable.SmartTextView_copyEnabled, false);
        this.copyTitle = typedArray.getString(R.styleable.SmartTextView_copyTitle);
        typedArray.recycle();
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.copyEnabled) {
            ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(this.copyTitle, getText().toString()));
            ToastMessages.showToast(getContext(), this.copyTitle + " کپی شد.", true);
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    public String getCopyTitle() {
        return this.copyTitle;
    }

    public void setCopyEnabled(boolean value) {
        this.copyEnabled = value;
    }

    public void setCopyTitle(String value) {
        this.copyTitle = value;
    }
}
