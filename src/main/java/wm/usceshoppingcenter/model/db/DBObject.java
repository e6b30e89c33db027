/*
 * Maps a row of the objects table through ActiveAndroid and also carries it between Android
 * components as a Parcelable. Column fields are filled either from the database or, for parceled
 * copies, by the Parcel constructor. That constructor reads the fields back in the order
 * writeToParcel writes them. The id travels as a string cached in its own field, and images are
 * fetched on request from a related table keyed by content_id. getViewType tags these rows as list
 * item type 0.
 */
package wm.usceshoppingcenter.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import wm.usceshoppingcenter.model.ViewTypeAware;

@Table(id = "id", name = "objects")
public class DBObject extends Model implements Parcelable, ViewTypeAware {

    public static final Parcelable.Creator<DBObject> CREATOR = new Parcelable.Creator<DBObject>() {

        @Override
        public DBObject createFromParcel(Parcel source) {
            return new DBObject(source);
        }

        @Override
        public DBObject[] newArray(int size) {
            return new DBObject[size];
        }
    };
    public static final int VIEW_TYPE = 0;
    /**
     * Column names that MapSearchDialog passes to its Select, matching the mapped column fields.
     */
    public static final String[] SELECT_COLUMNS = new String[] {
            "id", "name", "description", "nivo", "telefon", "lokacija",
            "sajt", "FBID", "image"
    };

    /**
     * String copy of the row id, kept separate from the Model id; setId, the Parcel constructor or
     * getIdString fills it.
     */
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "description", onNullConflict = Column.ConflictAction.IGNORE)
    private String description;
    @Column(name = "nivo")
    private int nivo;
    @Column(name = "telefon", onNullConflict = Column.ConflictAction.IGNORE)
    private String phone;
    @Column(name = "lokacija")
    private String location;
    @Column(name = "sajt", onNullConflict = Column.ConflictAction.IGNORE)
    private String site;
    @Column(name = "FBID")
    private String FBID;
    @Column(name = "image")
    private String image;

    public String getIdString() {
        // Filled once from getId(), so a later change to the Model id is not reflected here; a
        // parceled copy keeps the id it was sent with.
        if (id == null) {
            id = Long.toString(getId());
        }
        return id;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getNivo() {
        return nivo;
    }

    public void setNivo(int nivo) {
        this.nivo = nivo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFBID() {
        return FBID;
    }

    public void setFBID(String fBID) {
        FBID = fBID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public List<DBImages> getImages() {
        // Queries the DBImages rows whose content_id refers to this object's id.
        return getMany(DBImages.class, "content_id");
    }

    public List<String> getImagesUrls() {
        List<String> imageUrls;
        List<DBImages> images = getImages();
        // A null result becomes an empty list, so callers never get null; the URLs keep the order
        // of the image rows.
        if (images != null) {
            imageUrls = new ArrayList<String>(images.size());
            for (DBImages dbImage : images) {
                imageUrls.add(dbImage.getUrl());
            }
        } else {
            imageUrls = new ArrayList<String>();
        }
        return imageUrls;
    }

    public DBObject() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes getIdString() rather than the field, so an id that was never read before is still
        // sent. The Parcel constructor must read the fields in this same order.
        dest.writeString(getIdString());
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.nivo);
        dest.writeString(this.phone);
        dest.writeString(this.location);
        dest.writeString(this.site);
        dest.writeString(this.FBID);
        dest.writeString(this.image);
    }

    public DBObject(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.description = source.readString();
        this.nivo = source.readInt();
        this.phone = source.readString();
        this.location = source.readString();
        this.site = source.readString();
        this.FBID = source.readString();
        this.image = source.readString();
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public String toString() {
        return name;
    }
}
