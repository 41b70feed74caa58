/*
 * Stand-in for the ad SDK's settings entry point (the real SDK is a closed service and is not
 * rebuilt here). It keeps the request configuration and reports the SDK as ready on the main
 * looper.
 */
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdSettings {
	private static Configuration configuration = new Configuration(null);

	public static void initialize(Context context, final Runnable onReady) {
		new Handler(Looper.getMainLooper()).post(onReady);
	}

	public static Configuration getRequestConfiguration() {
		return configuration;
	}

	public static void setRequestConfiguration(Configuration requestConfiguration) {
		configuration = requestConfiguration;
	}

	/** Settings applied to every ad request. */
	public static class Configuration {
		final String maxAdContentRating;

		Configuration(String maxAdContentRating) {
			this.maxAdContentRating = maxAdContentRating;
		}

		public Builder toBuilder() {
			return new Builder(maxAdContentRating);
		}

		public static class Builder {
			private String maxAdContentRating;

			Builder(String maxAdContentRating) {
				this.maxAdContentRating = maxAdContentRating;
			}

			public Builder setMaxAdContentRating(String rating) {
				maxAdContentRating = rating;
				return this;
			}

			public Configuration build() {
				return new Configuration(maxAdContentRating);
			}
		}
	}
}
