/* Stand-in for the ad SDK's banner sizes. */
package ads;

public class BannerSize {
	public static final BannerSize STANDARD = new BannerSize();
}
