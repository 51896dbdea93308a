/*
 * Builds a sync_start command that has no arguments.
 */
package com.samsung.android.sdk.professionalaudio;

final class SyncStartCommand extends JsonCommand {
	public SyncStartCommand() {
		super("sync_start");
	}
}
