/*
 * Routes the server's answer to a token registration back to the owning PushConfigurator's
 * callback field and drops the response body.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;

import api.ApiCallback;

class TokenRegistrationCallback extends ApiCallback<ResponseWrapper.ObjectOrError> {
	final PushConfigurator pushConfigurator;

	TokenRegistrationCallback(PushConfigurator pushConfigurator) {
		this.pushConfigurator = pushConfigurator;
	}

	@Override
	public void onFailure(String message) {
		pushConfigurator.callback.onFailure(message);
	}

	@Override
	public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> body) {
		pushConfigurator.callback.onSuccess();
	}
}
