/* Stand-in for the ad SDK's banner request: it carries the network extras ("npa" = "1" asks for non-personalized ads). */
package ads;

import android.os.Bundle;

public class BannerRequest {
	final Bundle extras;

	BannerRequest(Bundle extras) {
		this.extras = extras;
	}

	boolean nonPersonalized() {
		return "1".equals(extras.getString("npa"));
	}

	public static class Builder {
		private final Bundle extras = new Bundle();

		public Builder addNetworkExtras(Class<?> adapter, Bundle networkExtras) {
			extras.putAll(networkExtras);
			return this;
		}

		public BannerRequest build() {
			return new BannerRequest(extras);
		}
	}
}
