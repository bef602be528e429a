package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

public final class AdCell {
	private AdCell() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	static Descriptors.Descriptor internal_static_ad_FictionBannerAdContent_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_FictionBannerAdContent_fieldAccessorTable;
	static Descriptors.Descriptor internal_static_ad_EvlerioFullScreenAdContent_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_EvlerioFullScreenAdContent_fieldAccessorTable;
	static Descriptors.Descriptor internal_static_ad_TvFullScreenAdContent_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_TvFullScreenAdContent_fieldAccessorTable;
	static Descriptors.Descriptor internal_static_ad_Cell_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_Cell_fieldAccessorTable;
	static Descriptors.FileDescriptor descriptor;
	static {
		String[] descriptorData = {
				""
				, ""
				, ""};
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new AdCellDescriptorAssigner();
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}
}
