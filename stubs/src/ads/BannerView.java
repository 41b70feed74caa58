package ads;

import android.content.Context;

/** Stand-in for the ad SDK's standard banner view; see BaseBannerView. */
public class BannerView extends BaseBannerView {
	public BannerView(Context context) {
		super(context);
	}
}
