/* Stand-in for the ad SDK's standard banner view; see BaseBannerView. */
package ads;

import android.content.Context;

public class BannerView extends BaseBannerView {
	public BannerView(Context context) {
		super(context);
	}
}
