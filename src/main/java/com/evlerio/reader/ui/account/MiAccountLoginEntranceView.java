/*
 * Inflates a second login-entrance layout to fill this RelativeLayout and wires its login and
 * register views to click listeners that are given this view. Callers can change only the header's
 * title, back button and background afterwards. There is no login-listener field and no header
 * getter here.
 */
package com.evlerio.reader.ui.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlerio.AppR;
import com.evlerio.reader.ui.general.HeaderView;

public class MiAccountLoginEntranceView extends RelativeLayout {
	private final HeaderView header;
	private final View miLoginContainer;
	private final View miLoginView;
	private final View registerView;

	public MiAccountLoginEntranceView(Context context) {
		this(context, null);
	}

	public MiAccountLoginEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with no parent drops the layout's root params; FILL_PARENT on both axes makes
		// the content cover this view.
		addView(LayoutInflater.from(context).inflate(
				AppR.layout.account__mi_login_entrance_view, null),
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.header = (HeaderView) findViewById(AppR.id.account__mi_login_entrance_view__header);
		// The back button is on by default and can be switched off through setHeaderHasBackButton.
		header.setHasBackButton(true);
		miLoginContainer = findViewById(AppR.id.account__mi_login_entrance_view__mi_login_container);
		miLoginView = findViewById(AppR.id.account__mi_login_entrance_view__mi_login);
		registerView = findViewById(AppR.id.account__mi_login_entrance_view__register);
		// Each listener receives this view and not copies of its fields.
		miLoginView.setOnClickListener(new MiLoginEntranceLoginClickListener(this));
		registerView.setOnClickListener(new MiLoginEntranceRegisterClickListener(this));
	}

	public void setHeader(String headerTitle) {
		header.setLeftTitle(headerTitle);
	}

	public void setHeaderHasBackButton(boolean hasButton) {
		header.setHasBackButton(hasButton);
	}
	
	public void setHeaderbackground(Drawable drawable) {
		header.setBackgroundDrawable(drawable);
	}
}
