/*
 * Keeps user state in the app's default shared preferences. A parking spot is stored as a section
 * index plus a zero-based row, favorites and shopping lists as Gson JSON, and the shopping tour as
 * a ";"-joined id string. Favorites and the tour are loaded once into static sets. The add and
 * remove methods change those cached sets and then write the whole set back, so changes made
 * directly to a returned set reach storage only at the next save.
 */
package wm.usceshoppingcenter.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.global.PreferenceKeys;
import wm.usceshoppingcenter.model.Favorite;
import wm.usceshoppingcenter.model.ShoppingList;

public class PreferenceUtils {

    /**
     * Lazy caches that stay null until their getter first runs.
     */
    private static Set<Favorite> favorites;
    private static Set<String> shoppingTourList;
    private static final Gson gson = new Gson();

    public static String getParkingSpotString() {
        String parkingSpotStr = null;
        // -1 means no spot is saved and gives null. The row is stored zero-based and shown
        // one-based, so section 1 with row 11 gives the entry at PARKING_SECTIONS[1] followed by
        // 12.
        int section = App.getDefaultSharedPreference().getInt(PreferenceKeys.PARKING_SPOT_SECTION, -1);
        if (section != -1) {
            int spot = App.getDefaultSharedPreference().getInt(PreferenceKeys.PARKING_SPOT_ROW, 0) + 1;
            parkingSpotStr = Constants.PARKING_SECTIONS[section] + spot;
        }
        return parkingSpotStr;
    }

    public static boolean saveParkingSpot(String location) {
        boolean isLocationValid = true;
        // Expects a section letter followed by a number. For "B12", if "B" sits at index 1 of
        // PARKING_SECTIONS, section 1 and row 11 are saved and true is returned. Null or
        // one-character input, an unknown letter, or a non-numeric tail such as "Bx" returns false
        // and saves nothing.
        if (location == null || location.length() < 2) {
            isLocationValid = false;
        } else {
            try {
                int section = Arrays.asList(Constants.PARKING_SECTIONS).indexOf(location.substring(0, 1));
                int spot = Integer.parseInt(location.substring(1)) - 1;
                // an unknown section letter is not a valid location
                if (section == -1) {
                    isLocationValid = false;
                } else {
                    PreferenceUtils.saveParkingSpot(section, spot);
                }
            } catch (Exception e) {
                isLocationValid = false;
            }
        }
        return isLocationValid;
    }

    /**
     * commit writes synchronously, unlike the apply used by the other save methods.
     */
    public static void saveParkingSpot(int section, int spot) {
        App.getDefaultSharedPreference().edit()
                .putInt(PreferenceKeys.PARKING_SPOT_SECTION, section)
                .putInt(PreferenceKeys.PARKING_SPOT_ROW, spot)
                .commit();
    }

    public static void removeParkingSpot() {
        App.getDefaultSharedPreference().edit()
                .remove(PreferenceKeys.PARKING_SPOT_SECTION)
                .remove(PreferenceKeys.PARKING_SPOT_ROW)
                .commit();
    }

    public static void saveFavorites(Set<Favorite> favorites) {
        String favoritesJson = gson.toJson(favorites);
        App.getDefaultSharedPreference().edit().putString(PreferenceKeys.FAVORITES, favoritesJson).apply();
    }

    /**
     * With no stored JSON an empty HashSet is used. The set is cached after the first call, so the
     * stored JSON is not read again.
     */
    public static Set<Favorite> getFavorites() {
        if (favorites == null) {
            String savedItemsJson = App.getDefaultSharedPreference().getString(PreferenceKeys.FAVORITES, null);
            if (savedItemsJson != null) {
                favorites = gson.fromJson(savedItemsJson, new TypeToken<Set<Favorite>>(){}.getType());
            } else {
                favorites = new HashSet<>();
            }
        }
        return favorites;
    }

    public static boolean isFavorite(Long id) {
        // Looks up a fresh Favorite built from the id, so the match depends on Favorite's equals
        // and hashCode.
        return getFavorites().contains(new Favorite(id));
    }

    public static void addToFavorite(Long id) {
        // getFavorites runs first so the favorites field is loaded before it is saved.
        getFavorites().add(new Favorite(id));
        saveFavorites(favorites);
    }

    public static void removeFromFavorite(Long id) {
        getFavorites().remove(new Favorite(id));
        saveFavorites(favorites);
    }

    public static void saveShoppingTour(Set<String> shoppingTour) {
        App.getDefaultSharedPreference().edit()
                .putString(PreferenceKeys.SHOPPING_TOUR_OBJECTS, StringUtils.joinSet(shoppingTour))
                .apply();
    }

    public static Set<String> getShoppingTourList() {
        if (shoppingTourList == null) {
            // The empty default splits to an empty set.
            shoppingTourList = StringUtils.splitString(App.getDefaultSharedPreference().getString(PreferenceKeys.SHOPPING_TOUR_OBJECTS, ""));
        }
        return shoppingTourList;
    }

    public static boolean isInShoppingTour(Long id) {
        // Ids are compared as decimal strings, so 42L matches "42".
        return getShoppingTourList().contains(Long.toString(id));
    }

    public static void addToShoppingTour(Long id) {
        getShoppingTourList().add(Long.toString(id));
        saveShoppingTour(shoppingTourList);
    }

    public static void removeFromShoppingTour(Long id) {
        getShoppingTourList().remove(Long.toString(id));
        saveShoppingTour(shoppingTourList);
    }

    public static void saveShoppingLists(List<ShoppingList> items) {
        String itemsJson = gson.toJson(items);
        App.getDefaultSharedPreference().edit().putString(PreferenceKeys.SHOPPING_LIST, itemsJson).apply();
    }

    /**
     * Not cached: each call parses a new list, so edits persist only if the list is passed to
     * saveShoppingLists.
     */
    public static List<ShoppingList> getShoppingLists() {
        String savedItemsJson = App.getDefaultSharedPreference().getString(PreferenceKeys.SHOPPING_LIST, null);
        if (savedItemsJson == null) {
            return new ArrayList<>();
        } else {
            return gson.fromJson(savedItemsJson, new TypeToken<List<ShoppingList>>() {
            }.getType());
        }
    }
}
