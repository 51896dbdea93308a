/*
 * Builds a disconnect_all command that carries no arguments and keeps the inherited reply
 * handling.
 */
package com.samsung.android.sdk.professionalaudio;

final class DisconnectAllCommand extends JsonCommand {

	public DisconnectAllCommand() {
		super("disconnect_all");
	}
}
