/*
 * Stand-in for the ad SDK's banner view: a plain view that fetches nothing and names the kind of
 * ad that its last request asked for.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BaseBannerView extends TextView {
	BannerSize adSize;
	String adUnitId;

	public BaseBannerView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(60, 60, 60));
		setTextColor(Color.WHITE);
	}

	public void setAdSize(BannerSize size) {
		adSize = size;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void loadRequest(BannerRequest request) {
		setText(request.nonPersonalized() ? "Ad banner (non-personalized)" : "Ad banner (personalized)");
	}
}
