/*
 * Lets list items of mixed classes report an int view type.
 */
package wm.usceshoppingcenter.model;

public interface ViewTypeAware {

    public int getViewType();
}
