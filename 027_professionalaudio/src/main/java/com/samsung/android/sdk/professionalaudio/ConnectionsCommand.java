/*
 * Builds a connections command and wraps its reply in ApaGetAllConnectionsCommandResult.
 */
package com.samsung.android.sdk.professionalaudio;

final class ConnectionsCommand extends JsonCommand {
	public ConnectionsCommand() {
		super("connections");
	}
	
	@Override
	ApaCommandResult toResult(String json) {
		return new ApaGetAllConnectionsCommandResult(json);
	}
}
