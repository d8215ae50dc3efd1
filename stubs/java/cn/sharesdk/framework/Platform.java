// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: share() records the params in ShareSDK.
package cn.sharesdk.framework;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public void SSOSetting(boolean disable) {
	}

	public void share(ShareParams params) {
		ShareSDK.shares.put(name, params);
	}

	public static class ShareParams {
		private String title, url, imageUrl;

		/**
		 * Share type and text are ignored here; ShareSDK's ShareParams keeps both.
		 */
		public void setShareType(int shareType) { }
		public void setTitle(String title) { this.title = title; }
		public void setText(String text) { }
		public void setUrl(String url) { this.url = url; }
		public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
		public String getTitle() { return title; }
		public String getUrl() { return url; }
		public String getImageUrl() { return imageUrl; }
	}
}
