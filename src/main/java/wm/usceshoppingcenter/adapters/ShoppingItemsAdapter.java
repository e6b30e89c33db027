/*
 * Shows shopping items, each as a single TextView with a check icon on its left and strike-through
 * text when checked. The adapter keeps the caller's list by reference: addItem, removeItem and
 * checkItem change it in place, while setShoppingItems swaps it for a new one.
 */
package wm.usceshoppingcenter.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.model.ShoppingItem;

public class ShoppingItemsAdapter extends RecyclerView.Adapter<ShoppingItemsAdapter.ViewHolder> {

    private List<ShoppingItem> shoppingItems;

    private LayoutInflater inflater;

    public ShoppingItemsAdapter(Context context, List<ShoppingItem> items) {

        inflater = LayoutInflater.from(context);
        shoppingItems = items;
    }

    @Override
    public ShoppingItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_shopping_entry, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ShoppingItemsAdapter.ViewHolder holder, int position) {

        ShoppingItem item = shoppingItems.get(position);
        // The icon is chosen from the item's checked state on every bind.
        Drawable iconDrawable = App.getInstance().getResources()
                .getDrawable(item.isChecked() ?
                        R.drawable.shopping_list_check_active :
                        R.drawable.shopping_list_check);

        holder.text.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        holder.text.setText(item.getText());

        // Both branches are needed because holders are recycled. OR sets the strike-through flag,
        // and AND with its complement clears it, leaving the TextView's other paint flags as they
        // were.
        if (item.isChecked()) {
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            holder.text.setPaintFlags(holder.text.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    @Override
    public int getItemCount() {
        return shoppingItems.size();
    }

    public void removeItem(int index) {
        // Only removes from the backing list; no notify call is made here.
        shoppingItems.remove(index);
    }

    public void addItem(ShoppingItem item) {

        shoppingItems.add(item);
        // After the add the new item is last, so a list of 3 becomes 4 and position 3 is reported
        // as inserted.
        notifyItemInserted(shoppingItems.size() - 1);
    }

    public void setShoppingItems(List<ShoppingItem> items) {

        this.shoppingItems = items;
        notifyDataSetChanged();
    }

    public void checkItem(View view, int index) {

        ShoppingItem item = shoppingItems.get(index);
        // Flips the stored item's state, then rebinds just that row so its icon and strike-through
        // update.
        item.toggleCheck();

        notifyItemChanged(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView text;

        public ViewHolder(View view) {

            super(view);
            text = (TextView) view;
        }
    }
}
