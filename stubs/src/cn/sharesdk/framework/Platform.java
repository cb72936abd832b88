// Stand-in for ShareSDK's Platform: sharing is not available here, so share() reports an error.
package cn.sharesdk.framework;

public class Platform {

	public static final int ACTION_SHARE = 9;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls onError at once on the caller's thread and never onComplete; ShareSDK itself reports
	 * from a background thread.
	 */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE,
					new UnsupportedOperationException(name + " sharing is not available"));
		}
	}

	/** Sign-in with the platform's account is not available either: reports an error. */
	public void showUser(String account) {
		if (listener != null) {
			listener.onError(this, ACTION_USER_INFOR,
					new UnsupportedOperationException(name + " login is not available"));
		}
	}

	/** What to share; nothing is sent, so the values are not kept. */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setImageUrl(String imageUrl) {
		}
	}
}
