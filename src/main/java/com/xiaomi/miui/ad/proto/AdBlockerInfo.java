/*
 * Holds the protobuf file descriptor for the ad blocker message and declares the read-only view of
 * that message. The static initializer hands the serialized descriptor data to the protobuf
 * runtime, which builds the file descriptor and then calls AdBlockerInfoDescriptorAssigner. That
 * assigner fills the three static fields, so getDescriptor and the field accessor table only hold
 * values once this class has been initialized.
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.MessageOrBuilder;

public final class AdBlockerInfo {
	private AdBlockerInfo() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Filled by AdBlockerInfoDescriptorAssigner during class initialization; stays null if that
	 * never ran.
	 */
	static Descriptors.Descriptor internal_static_ad_Blocker_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_Blocker_fieldAccessorTable;
	static Descriptors.FileDescriptor descriptor;
	static {
		String[] descriptorData = { ""};
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new AdBlockerInfoDescriptorAssigner();
		// The file has no dependencies, so the dependency array is empty; the assigner receives
		// the built root descriptor.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Each boolean field comes as a has/get pair, so callers can tell an unset field from one set
	 * to false.
	 */
	public interface BlockerOrBuilder
			extends MessageOrBuilder {

		boolean hasFictionBannerAdAvailable();

		boolean getFictionBannerAdAvailable();

		boolean hasCanFictionBannerAdDownloadInUnWifi();

		boolean getCanFictionBannerAdDownloadInUnWifi();

		boolean hasEvlerioFullScreenAdAvailable();

		boolean getEvlerioFullScreenAdAvailable();

		boolean hasCanEvlerioFullScreenAdDownloadInUnWifi();

		boolean getCanEvlerioFullScreenAdDownloadInUnWifi();

		boolean hasTvScreenAdAvailable();

		boolean getTvScreenAdAvailable();

	}
}
