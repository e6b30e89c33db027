/*
 * Holds a favorited object's id and whether notifications are on for it; equality and hashing
 * depend on the id alone.
 */
package wm.usceshoppingcenter.model;

public class Favorite {

    private Long objectId;
    private boolean notificationEnabled;

    public Favorite() {
    }

    public Favorite(Long objectId) {
        this.objectId = objectId;
        // A favorite created with an id starts with notifications enabled.
        this.notificationEnabled = true;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // A Long argument counts as equal when it equals objectId.
        if (obj instanceof Long) {
            return obj.equals(objectId);
        }
        if (this == obj) {
            return true;
        }
        // Two favorites with null ids are never equal unless they are the same instance.
        if (getClass() != obj.getClass() || objectId == null) {
            return false;
        }
        return objectId.equals(((Favorite) obj).objectId);
    }

    @Override
    public int hashCode() {
        return objectId != null ? objectId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return Long.toString(objectId);
    }
}
