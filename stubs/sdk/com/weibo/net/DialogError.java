/* Stand-in for the Sina Weibo SDK: an error in the sign-in dialog. Not the real SDK. */
package com.weibo.net;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
