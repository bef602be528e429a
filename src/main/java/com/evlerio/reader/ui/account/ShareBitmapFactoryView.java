/*
 * Builds a share card: a white rounded panel on a grey padded background with an avatar, author
 * name, optional time and text, a source label, and a ShareContentView for the shared data.
 * Callers fill it through setAccount and setShareContent. isChecked then reports whether the
 * avatar or the content says it is checked. isChecked reads contentView, which only
 * setShareContent creates and only for types other than BITMAP and STATISTICS, so it needs such a
 * call first.
 */
package com.evlerio.reader.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evlerio.AppR;
import com.evlerio.core.ui.BoxView;
import com.evlerio.reader.domain.account.AccountInfo;
import com.evlerio.reader.domain.account.AccountUser;
import com.evlerio.reader.domain.account.MiAccountUser;
import com.evlerio.reader.ui.account.ShareEntranceController.ShareType;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.reader.ui.general.DkMiddleFaceView;
import com.evlerio.reader.ui.general.DkTextView;
import com.evlerio.reader.ui.general.RoundRectDrawable;

public class ShareBitmapFactoryView extends RelativeLayout
{
	private DkMiddleFaceView face;
	
	private DkTextView pubText;
	private DkLabelView pubName;
	private DkLabelView pubType;
	private DkLabelView pubTime;
	private FrameLayout pubContent; 
	
	private ShareContentView contentView;
	
	public ShareBitmapFactoryView( Context context )
	{
		this( context, null );
	}
	
	public ShareBitmapFactoryView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		// Inflating with this as parent but not attached lets the XML params resolve as
		// RelativeLayout params. addView then sets full width and wrapped height.
		View root = LayoutInflater.from( context ).inflate( AppR.layout.account__share_bitmap_factory_view, this, false );
		root.setBackgroundDrawable(new RoundRectDrawable(10.0f, 10.0f, Color.WHITE));
		LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		addView( root, layoutParams );
		
		pubText = (DkTextView) findViewById( AppR.id.account__share_bitmap_factory_view__pub_text );
		pubName = (DkLabelView) findViewById( AppR.id.account__share_bitmap_factory_view__pub_name );
		face = (DkMiddleFaceView) findViewById( AppR.id.account__share_bitmap_factory_view__face );
		pubType = (DkLabelView) findViewById( AppR.id.account__share_bitmap_factory_view__pub_type );
		pubTime = (DkLabelView) findViewById( AppR.id.account__share_bitmap_factory_view__pub_time );
		pubContent  = (FrameLayout) findViewById(AppR.id.account__share_bitmap_factory_view__pub_content);
		
		face.setMaskDrawable( AppR.drawable.reading__bitmap_factory_view__avatar );
		// Text line spacing is 1.5; the text box height is capped at 1.5 times the screen height.
		pubText.setLineGap(1.5d);
		
		((BoxView)findViewById(AppR.id.account__share_bitmap_factory_view__pub_text_box)).setMaxHeight(Math.round(1.5f * getResources().getDisplayMetrics().heightPixels));
		
		// Padding is in raw pixels, with 20 on three sides and 120 at the bottom.
		setPadding(20, 20, 20, 120);
		setBackgroundColor(getResources().getColor(AppR.color.general__shared__e0e0e0));
		
	}
	
	public void setAccount( AccountInfo account )
	{
		AccountUser user = account.getAccountUser();
		// For Mi users both the avatar and the name come from userInfo.user; for other users only
		// the name is set and the avatar is left unchanged.
		if(user instanceof MiAccountUser)
		{
			MiAccountUser miUser = (MiAccountUser)user;
			face.setUser(miUser.userInfo.user);
			pubName.setText(miUser.userInfo.user.mNickName);
		}
		else
		{
			String nickName = account.getAccountUser().getNickName();
			// If the nickname is empty or equals the login name, the text before the first "@" of
			// the login name is shown. If the login name is empty too, the name is blank.
			if (TextUtils.isEmpty(nickName) || nickName.equals(account.getLoginName()))
			{
				nickName = account.getLoginName();
				
				if (!TextUtils.isEmpty(nickName))
				{
					String slices[] = nickName.split("@");
					if (slices != null && slices.length > 0)
					{
						nickName = slices[0];
					}
				}
				else
				{
					nickName = "";
				}
			}
			pubName.setText(nickName);
		}
	}

	public void setShareContent( ShareType pubType, Object data, String[] pub, String pubTime )
	{
		// These two types show nothing here and leave contentView unset.
		if(pubType == ShareType.BITMAP || pubType == ShareType.STATISTICS)
		{
			return;
		}
		
		if ( TextUtils.isEmpty(pubTime))
		{
			this.pubTime.setVisibility(View.GONE);
		}
		else
		{
			this.pubTime.setText( pubTime );
		}
		
		// Only the first entry of pub becomes the visible text; a null or empty array leaves the
		// text view as it was.
		if (pub != null && pub.length > 0)
		{
			// Text that is only whitespace hides the view instead of showing blank lines.
			if(!TextUtils.isEmpty( pub[0].trim() ))
			{
				this.pubText.setText( pub[0] );
				this.pubText.setVisibility(VISIBLE);
			}
			else
			{
				this.pubText.setVisibility(GONE);
			}
		}
		
		// BOOK gets the book-source label; every other type gets the note-source label.
		String pubTypeStr = pubType == ShareType.BOOK ? getResources().getString(AppR.string.share_source_book) : getResources().getString(AppR.string.share_source_note);
		this.pubType.setText(pubTypeStr);
		
		// The content view is given this view and fills pubContent's width.
		contentView = new ShareContentView(this, getContext());
		contentView.setContent(pubType, data, pub);
		pubContent.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public final boolean isChecked()
	{
		return face.isChecked() || contentView.content.isChecked();
	}
}
