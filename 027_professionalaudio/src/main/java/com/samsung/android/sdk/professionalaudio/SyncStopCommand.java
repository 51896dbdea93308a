/*
 * Builds a sync_stop command that has no arguments.
 */
package com.samsung.android.sdk.professionalaudio;

final class SyncStopCommand extends JsonCommand {
	public SyncStopCommand() {
		super("sync_stop");
	}
}
