// A plain stand-in for the Facebook SDK's Request, which can't be had here (a sign-in service):
// answers "me" and "me/og.likes" in-process from the stand-in Session's account, with no network.
// Without an open session or an account the answer is an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Map;

public class Request {

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
	}

	public Response executeAndWait() {
		Map<String, Object> account = Session.account;
		if (session == null || !session.isOpened() || account == null) {
			return new Response(400, null, "OAuthException: no signed-in account");
		}
		if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
			return new Response(200, account, null);
		}
		if ("me/og.likes".equals(graphPath) && httpMethod == HttpMethod.POST) {
			if (Session.publishRefused) {
				return new Response(403, null, "OAuthException: (#200) Requires extended permission: publish_actions");
			}
			if (!Session.likes.add(parameters.getString("object"))) {
				return new Response(400, null, "OAuthException: already liked");
			}
			return new Response(200, null, null);
		}
		return new Response(400, null, "GraphMethodException: unknown path " + graphPath);
	}

	/** Answers on the main thread, with a null user when the request failed. */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		// Runs at once on the calling thread and returns nothing. The Facebook SDK returns a
		// RequestAsyncTask and runs the request in the background.
		final Response response = new Request(session, "me", null, HttpMethod.GET).executeAndWait();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response.graphObject == null ? null : new GraphUser() {
					@Override
					public Map<String, Object> asMap() {
						return response.graphObject;
					}
				}, response);
			}
		});
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
