/*
 * Builds the notification settings screen: a sound switch, a switch for the shopping center
 * itself, a switch for all favorites, and one switch per favorite store. onCreate reads the
 * favorites from preferences and looks up their names in the database, and onCreateView turns each
 * match into a row. The sound switch and the all-favorites switch write preferences directly. The
 * center and per-store switches first call NotificationManager.toggleObjectNotifications and
 * record the choice only in its success callback. The favorites set is shared state: rows read it
 * for their initial state, and per-store callbacks change it and save it back.
 */
package wm.usceshoppingcenter.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;

import java.util.List;
import java.util.Set;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.MainActivity;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.global.PreferenceKeys;
import wm.usceshoppingcenter.model.Favorite;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.notifications.NotificationManager;
import wm.usceshoppingcenter.utils.PreferenceUtils;

public class SettingsFragment extends Fragment {

    /**
     * Database rows with only id and name loaded. This stays null when there are no favorites,
     * which is why onCreateView checks favorites.size() before iterating it.
     */
    private List<DBObject> favoriteObjects;
    /**
     * Loaded once in onCreate, then changed by per-store success callbacks before being saved back
     * through PreferenceUtils.
     */
    private Set<Favorite> favorites;

    public SettingsFragment() {
        // A retained instance survives configuration changes, so onCreate and its database query
        // do not rerun on rotation; only onCreateView rebuilds the rows.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favorites = PreferenceUtils.getFavorites();
        // The query is skipped for an empty set, leaving favoriteObjects null.
        if (favorites.size() > 0) {
            // Each Favorite's string form is joined with commas, so three favorites give three
            // comma-separated values, which go inside the IN list below.
            String favoritesIdString = TextUtils.join(",", favorites);
            // Only the id and name columns are loaded, which is all the rows built in onCreateView
            // read.
            favoriteObjects =  new Select("id", "name")
                    .from(DBObject.class)
                    .where("id IN (" + favoritesIdString + ")")
                    .execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Object notification switches
        final ViewGroup objectsContainer = (ViewGroup) rootView.findViewById(R.id.settings_object_container);

        // Help button
        rootView.findViewById(R.id.settings_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).replaceMainContent(new HelpFragment());
            }
        });

        // Notification sound options
        ViewGroup settingsItemSound = (ViewGroup) rootView.findViewById(R.id.settings_item_sound);
        ((TextView) settingsItemSound.findViewById(R.id.settings_item_text)).setText(R.string.settings_notification_sound);
        // Every settings row uses the same row layout, so the label is found by id and the switch
        // by its position in the row.
        SwitchCompat soundSwitch = findSwitchView(settingsItemSound);
        // Sound and center notifications default to on when no preference is stored; the
        // all-favorites switch below defaults to off.
        soundSwitch.setChecked(App.getDefaultSharedPreference().getBoolean(PreferenceKeys.NOTIFICATIONS_SOUND, true));
        soundSwitch.setOnCheckedChangeListener(createSoundSwitchListener());

        // USCE notification switch
        ViewGroup settingsItemUsce = (ViewGroup) rootView.findViewById(R.id.settings_item_usce);
        ((TextView) settingsItemUsce.findViewById(R.id.settings_item_text)).setText(R.string.settings_notification_for_usce);
        SwitchCompat usceSwitch = findSwitchView(settingsItemUsce);
        usceSwitch.setChecked(App.getDefaultSharedPreference().getBoolean(PreferenceKeys.NOTIFICATIONS_FOR_USCE, true));
        usceSwitch.setOnCheckedChangeListener(createUsceSwitchListener());

        // Notifications for all favorites switch
        ViewGroup settingsItemAll = (ViewGroup) rootView.findViewById(R.id.settings_item_all);
        ((TextView) settingsItemAll.findViewById(R.id.settings_item_text)).setText(R.string.settings_notification_for_all_stores);
        SwitchCompat allItemSwitch = findSwitchView(settingsItemAll);
        allItemSwitch.setChecked(App.getDefaultSharedPreference().getBoolean(PreferenceKeys.NOTIFICATIONS_FOR_ALL_OBJECTS, false));
        // setChecked on each child fires that child's own listener when its state changes, so
        // flipping this switch sends one toggle request for each favorite whose switch actually
        // changes.
        allItemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < objectsContainer.getChildCount(); ++i) {
                    ViewGroup switchFrame = (ViewGroup) objectsContainer.getChildAt(i);
                    findSwitchView(switchFrame).setChecked(isChecked);
                }

                App.getDefaultSharedPreference().edit().putBoolean(PreferenceKeys.NOTIFICATIONS_FOR_ALL_OBJECTS, isChecked).commit();
            }
        });

        // Add switches for each Object in the user's favorites
        if (favorites.size() > 0) {
            // favoriteObjects was filled in onCreate under the same size check, so it is non-null
            // here.
            for (final DBObject object : favoriteObjects) {
                // The row is inflated with the container supplying layout params but not attached,
                // and is added explicitly at the end of the loop.
                ViewGroup settingsItem = (ViewGroup) inflater.inflate(R.layout.item_settings, objectsContainer, false);
                TextView view = (TextView) settingsItem.findViewById(R.id.settings_item_text);
                view.setText(object.getName());

                SwitchCompat switchView = findSwitchView(settingsItem);
                // The initial state comes from the matching Favorite, and is false when no
                // Favorite matches the id.
                switchView.setChecked(isNotificationEnabled(object.getId()));
                switchView.setOnCheckedChangeListener(createObjectSwitchListener(object.getId()));

                objectsContainer.addView(settingsItem);
            }
        } else {
            // With no favorites, the whole per-store section is hidden.
            rootView.findViewById(R.id.settings_object_frame).setVisibility(View.GONE);
        }

        return rootView;
    }

    private SwitchCompat findSwitchView(ViewGroup container) {
        // Relies on the row layout placing the SwitchCompat as its second child (index 1).
        return (SwitchCompat) container.getChildAt(1);
    }

    private boolean isNotificationEnabled(Long objectId) {
        Favorite favorite = findFavoriteById(objectId);
        return favorite != null && favorite.isNotificationEnabled();
    }

    /**
     * Linear scan of the favorites set that returns the first Favorite whose object id matches, or
     * null if none does.
     */
    private Favorite findFavoriteById(Long objectId) {
        Favorite favorite = null;

        for (Favorite f : favorites) {
            // equals compares the Long values; == would compare boxed references, which only match
            // reliably for small cached values such as 1 to 127.
            if (f.getObjectId().equals(objectId)) {
                favorite = f;
                break;
            }
        }

        return favorite;
    }

    private CompoundButton.OnCheckedChangeListener createSoundSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sound is a local setting, so the preference is written immediately with no
                // remote call.
                App.getDefaultSharedPreference().edit().putBoolean(PreferenceKeys.NOTIFICATIONS_SOUND, isChecked).commit();
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener createUsceSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // USCE is given Object ID 1
                NotificationManager.toggleObjectNotifications(isChecked, Constants.OBJECT_USCE_ID,
                        new NotificationManager.ResponseListener() {
                    @Override
                    public void onSuccess() {
                        // The preference changes only here on success; onFail leaves the stored
                        // value untouched.
                        App.getDefaultSharedPreference().edit().putBoolean(PreferenceKeys.NOTIFICATIONS_FOR_USCE, isChecked).commit();
                        Toast.makeText(App.getInstance(),
                                isChecked ? R.string.settings_notification_enabled : R.string.settings_notification_disabled, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(App.getInstance(), R.string.settings_notification_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener createObjectSwitchListener(final Long objectId) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The numeric id is sent as its decimal string; for example, 42L becomes "42".
                NotificationManager.toggleObjectNotifications(isChecked, Long.toString(objectId),
                        new NotificationManager.ResponseListener() {
                            @Override
                            public void onSuccess() {
                                // The Favorite is looked up again by id and updated in place, then
                                // the whole favorites set is passed to saveFavorites.
                                Favorite favorite = findFavoriteById(objectId);
                                favorite.setNotificationEnabled(isChecked);

                                PreferenceUtils.saveFavorites(favorites);
                                Toast.makeText(App.getInstance(),
                                        isChecked ? R.string.settings_notification_enabled : R.string.settings_notification_disabled, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail() {
                                Toast.makeText(App.getInstance(), R.string.settings_notification_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        };
    }

}
