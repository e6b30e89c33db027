/*
 * Handles a tap on a favorite toggle icon. It reads the current state from preferences and asks
 * the notification manager to add or remove the object. Only on the success callback are the icon,
 * the stored favorite and a confirmation toast updated; on failure local state is left unchanged
 * and an error toast is shown.
 */
package wm.usceshoppingcenter.listeners;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.notifications.NotificationManager;
import wm.usceshoppingcenter.notifications.NotificationManager.ResponseListener;
import wm.usceshoppingcenter.utils.PreferenceUtils;

public class AddToFavoriteClickListener implements OnClickListener
{
	private final Long objectId;

    public AddToFavoriteClickListener(Long objectId) {
        this.objectId = objectId;
    }

	@Override
	public void onClick(final View view) {
		// The direction is decided once, at click time, and captured as final, so the callback
		// acts on the same choice even if preferences change while the request is pending.
		final boolean addToFavorite = !PreferenceUtils.isFavorite(objectId);

		// Long.toString takes a primitive long, so a null objectId fails here with a
		// NullPointerException.
		NotificationManager.toggleFavorite(addToFavorite, Long.toString(objectId), new ResponseListener()
		{
			@Override
			public void onSuccess() {
				((ImageView) view).setImageResource(addToFavorite ? R.drawable.favorite_active : R.drawable.favorite);

				if (addToFavorite)
					PreferenceUtils.addToFavorite(objectId);
				else
					PreferenceUtils.removeFromFavorite(objectId);

				Toast.makeText(view.getContext(), addToFavorite ? R.string.favorites_added : R.string.favorites_removed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail() {
				Toast.makeText(view.getContext(), R.string.favorites_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
