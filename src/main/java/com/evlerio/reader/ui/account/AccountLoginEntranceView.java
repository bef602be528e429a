/*
 * Inflates a login-entrance layout to fill this RelativeLayout, wires its two tappable views to
 * click listeners built around this view, and lets callers configure the header. The header
 * setters pass straight through to the HeaderView. The login listener is kept in a package-visible
 * field, so same-package classes such as those click listeners can reach it through the view they
 * hold.
 */
package com.evlerio.reader.ui.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlerio.BaseR;
import com.evlerio.reader.domain.account.LoginListener;
import com.evlerio.reader.ui.general.BackListener;
import com.evlerio.reader.ui.general.HeaderView;

public class AccountLoginEntranceView extends RelativeLayout {
	LoginListener loginListener;
	private final HeaderView header;
	private final View miLoginView;
	private final View registerView;

	public AccountLoginEntranceView(Context context) {
		this(context, null);
	}

	public AccountLoginEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated with no parent, so its own root layout params are dropped;
		// addView then makes it fill this view in both directions.
		addView(LayoutInflater.from(context).inflate(
				BaseR.layout.account__login_entrance_view, null),
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.header = (HeaderView) findViewById(BaseR.id.account__login_entrance_view__header);
		// The back button is shown by default; setHeaderHasBackButton can turn it off later.
		header.setHasBackButton(true);
		miLoginView = findViewById(BaseR.id.account__login_entrance_view__mi_login);
		registerView = findViewById(BaseR.id.account__login_entrance_view__register);
		// The listeners get this view rather than its current fields, so anything set afterwards,
		// such as the login listener, is visible when a click happens.
		miLoginView.setOnClickListener(new LoginEntranceMiLoginClickListener(this));
		registerView.setOnClickListener(new LoginEntranceRegisterClickListener(this));
	}
	
	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public HeaderView getHeader() {
		return header;
	}

	public void setHeader(String headerTitle) {
		header.setLeftTitle(headerTitle);
	}

	public void setOnBackListener(BackListener listener) {
		header.setOnBackListener(listener);
	}

	public void setHeaderHasBackButton(boolean hasButton) {
		header.setHasBackButton(hasButton);
	}
	
	public void setHeaderbackground(Drawable drawable) {
		header.setBackgroundDrawable(drawable);
	}
}
