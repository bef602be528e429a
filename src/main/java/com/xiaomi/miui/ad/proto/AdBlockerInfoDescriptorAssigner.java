/*
 * Protobuf runtime callback that receives the built file descriptor for AdBlockerInfo and wires
 * the static descriptor fields and the field accessor table from it.
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

final class AdBlockerInfoDescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {
	@Override
	public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
		// The root is stored first because the next line reads it back through getDescriptor.
		AdBlockerInfo.descriptor = root;
		AdBlockerInfo.internal_static_ad_Blocker_descriptor =
			(Descriptors.Descriptor) AdBlockerInfo.getDescriptor().getMessageTypes().get(0);
		// Accessor names are matched to the message's fields by position, so their order must
		// follow the field order of the descriptor.
		AdBlockerInfo.internal_static_ad_Blocker_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				AdBlockerInfo.internal_static_ad_Blocker_descriptor,
				new java.lang.String[] { "FictionBannerAdAvailable", "CanFictionBannerAdDownloadInUnWifi","EvlerioFullScreenAdAvailable","CanEvlerioFullScreenAdDownloadInUnWifi","TvScreenAdAvailable"});
		// Returning null tells the runtime that no extensions need registering.
		return null;
	}
}
