/*
 * Toggles an object's membership in the locally stored shopping tour on each tap, with no server
 * call. The current stored state picks the branch, and the icon, stored state and a long toast are
 * then updated together. Two taps therefore return the object to its original state.
 */
package wm.usceshoppingcenter.listeners;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.utils.PreferenceUtils;

public class AddToShoppingTourClickListener implements OnClickListener
{
	private final Long objectId;

    public AddToShoppingTourClickListener(Long objectId) {
        this.objectId = objectId;
    }

	@Override
	public void onClick(View view) {
        if (!PreferenceUtils.isInShoppingTour(objectId)) {
            ((ImageView) view).setImageResource(R.drawable.shopping_tour_active);

            PreferenceUtils.addToShoppingTour(objectId);

            Toast.makeText(view.getContext(), R.string.shopping_tour_object_added, Toast.LENGTH_LONG).show();
        } else {
            ((ImageView) view).setImageResource(R.drawable.shopping_tour);

            PreferenceUtils.removeFromShoppingTour(objectId);

            Toast.makeText(view.getContext(), R.string.shopping_tour_object_removed, Toast.LENGTH_LONG).show();
        }
	}
}
