/*
 * Builds a getsettings command whose reply becomes a GetSettingsCommandResult.
 */
package com.samsung.android.sdk.professionalaudio;

final class GetSettingsCommand extends JsonCommand {

	public GetSettingsCommand() {
		super("getsettings");
	}
	
	@Override
	ApaCommandResult toResult(String json) {
		return new GetSettingsCommandResult(json);
	}
}
