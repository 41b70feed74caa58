package ads;

/** Stand-in for the ad SDK's banner sizes. */
public class BannerSize {
	public static final BannerSize STANDARD = new BannerSize();
}
