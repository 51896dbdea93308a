/*
 * Builds a ports command and wraps its reply in ApaGetPortsCommandResult.
 */
package com.samsung.android.sdk.professionalaudio;

final class PortsCommand extends JsonCommand {
	public PortsCommand() {
		super("ports");
	}
	
	@Override
	ApaCommandResult toResult(String json) {
		return new ApaGetPortsCommandResult(json);
	}
}
