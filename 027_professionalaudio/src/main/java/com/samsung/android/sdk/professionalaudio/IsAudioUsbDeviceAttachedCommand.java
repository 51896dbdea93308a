/*
 * Builds an isaudiousbdeviceattached command that has no arguments.
 */
package com.samsung.android.sdk.professionalaudio;

final class IsAudioUsbDeviceAttachedCommand extends JsonCommand {

	public IsAudioUsbDeviceAttachedCommand() {
		super("isaudiousbdeviceattached");
	}
}
