package wm.usceshoppingcenter.model;

import java.util.Date;
import java.util.List;

public class ShoppingList {

    private String name;
    private List<ShoppingItem> items;
    // Milliseconds, so the stored JSON does not depend on the locale's date format.
    private long dateCreated;

    public ShoppingList(String name, List<ShoppingItem> items) {
        this.name = name;
        this.items = items;
        this.dateCreated = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public List<ShoppingItem> getItems() {
        return items;
    }

    public Date getDateCreated() {
        return new Date(dateCreated);
    }
}
