/*
 * An entry of a shopping list: its text is fixed at construction, and its checked flag starts
 * false and flips on each toggleCheck call.
 */
package wm.usceshoppingcenter.model;

public class ShoppingItem {

    private String text;
    private boolean checked;

    public ShoppingItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggleCheck() {
        checked = !checked;
    }
}
