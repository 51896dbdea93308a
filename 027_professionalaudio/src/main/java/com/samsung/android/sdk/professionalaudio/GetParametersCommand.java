/*
 * Builds a getparameters command whose reply becomes a GetParametersCommandResult.
 */
package com.samsung.android.sdk.professionalaudio;

final class GetParametersCommand extends JsonCommand {
	public GetParametersCommand() {
		super("getparameters");
	}
	
	@Override
	ApaCommandResult toResult(String json) {
		return new GetParametersCommandResult(json);
	}
}
