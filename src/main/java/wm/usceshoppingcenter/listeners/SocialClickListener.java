/*
 * Opens a fixed social or blog link in a viewing app. The link is chosen from the clicked view's
 * id and launched through the application context.
 */
package wm.usceshoppingcenter.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.global.Constants;

public class SocialClickListener implements OnClickListener
{
	@Override
	public void onClick(View v)
	{
		String socialLink = "";
		// A view id not listed in the switch leaves the initial value unchanged, and the intent is
		// still built and started.
		switch (v.getId())
		{
			case R.id.object_link_facebook:
				socialLink = Constants.SOCIAL_FACEBOOK;
				break;
			case R.id.object_link_twitter:
				socialLink = Constants.SOCIAL_TWITTER;
				break;
			case R.id.object_link_youtube:
				socialLink = Constants.SOCIAL_YOUTUBE;
				break;
			case R.id.object_link_fsq:
				socialLink = Constants.SOCIAL_FOURSQUARE;
				break;
			case R.id.object_link_pinterest:
				socialLink = Constants.SOCIAL_PINTEREST;
				break;
			case R.id.object_link_instagram:
				socialLink = Constants.SOCIAL_INSTAGRAM;
				break;
            case R.id.object_blog:
                socialLink = Constants.SOCIAL_BLOG;
                break;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialLink));
		// Required because the activity is started from the application context, which has no task
		// of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(intent);
	}
}
