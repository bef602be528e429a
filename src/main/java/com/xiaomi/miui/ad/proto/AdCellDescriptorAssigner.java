/*
 * Protobuf runtime callback for AdCell's file descriptor. It stores the root, takes message types
 * 0 to 3 in turn as the banner, full-screen, TV and cell descriptors, and builds a field accessor
 * table for each one. The static fields it writes are read by the rest of AdCell, so this must run
 * before any of them are used.
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

final class AdCellDescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {
	@Override
	public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
		// Stored before anything else, because each later step reads the root back through
		// AdCell.getDescriptor.
		AdCell.descriptor = root;
		// Position 0 is taken as the banner content message. If the messages in the descriptor
		// were reordered, every get index here would need to follow.
		AdCell.internal_static_ad_FictionBannerAdContent_descriptor =
			(Descriptors.Descriptor) AdCell.getDescriptor().getMessageTypes().get(0);
		// Accessor names are paired with descriptor fields by position, so this list's order must
		// match the field order of the message.
		AdCell.internal_static_ad_FictionBannerAdContent_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				AdCell.internal_static_ad_FictionBannerAdContent_descriptor,
				new java.lang.String[] { "", "AdType", "Title", "Description", "PackageName", "DownloadUrl", "Size", "", "SessionTag", });
		AdCell.internal_static_ad_EvlerioFullScreenAdContent_descriptor =
			(Descriptors.Descriptor) AdCell.getDescriptor().getMessageTypes().get(1);
		AdCell.internal_static_ad_EvlerioFullScreenAdContent_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				AdCell.internal_static_ad_EvlerioFullScreenAdContent_descriptor,
				new java.lang.String[] { "", "AdType", "RedirectUrl", "", "ClickAreaType", "ClickAreaRestrict", "SessionTag", "Mark", });
		AdCell.internal_static_ad_TvFullScreenAdContent_descriptor =
			(Descriptors.Descriptor) AdCell.getDescriptor().getMessageTypes().get(2);
		AdCell.internal_static_ad_TvFullScreenAdContent_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				AdCell.internal_static_ad_TvFullScreenAdContent_descriptor,
				new java.lang.String[] { "", "", "", "", "", "", "", "", });
		// Cell is taken as the fourth message, after the three content messages it nests.
		AdCell.internal_static_ad_Cell_descriptor =
			(Descriptors.Descriptor) AdCell.getDescriptor().getMessageTypes().get(3);
		AdCell.internal_static_ad_Cell_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				AdCell.internal_static_ad_Cell_descriptor,
				new java.lang.String[] { "", "AdType", "", "FictionBannerAdContent", "LatestShowTime", "ExpiredTime", "UpdateTime", "EvlerioFullScreenAdContent", "Priority","TvFullScreenAdContent"});
		// No extension registry is returned, because the file declares no extensions.
		return null;
	}
}
