/*
 * Shows saved shopping lists as cards with a name, a creation date and a coloured stripe. The
 * stripe colour cycles through four colours by position, and only the first card gets a top
 * margin. The list is held by reference, so addItem and removeItem change the caller's list.
 */
package wm.usceshoppingcenter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.model.ShoppingList;

public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ViewHolder> {

    /**
     * Cycled by position, so every fourth card repeats a colour.
     */
    private static final int[] COLORS = {
            R.color.tab_underline_green,
            R.color.tab_underline_red,
            R.color.tab_underline_blue,
            R.color.tab_underline_yellow
    };

    /**
     * Dates are shown as day.month.year, for example 05.03.2024 style output with two-digit day
     * and month.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    private LayoutInflater inflater;

    private List<ShoppingList> shoppingLists;

    public ShoppingListAdapter(Context context, List<ShoppingList> lists) {

        inflater = LayoutInflater.from(context);

        shoppingLists = lists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_shopping_list_entry, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ShoppingList listItem = shoppingLists.get(position);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the first card gets the top margin. Others are set back to 0 because a recycled
        // holder may still carry the margin from position 0.
        params.topMargin = position == 0 ? App.getInstance().getResources().getDimensionPixelSize(R.dimen.card_margin) : 0;

        holder.name.setText(listItem.getName());
        holder.date.setText(formatter.format(listItem.getDateCreated()));
        // Position 5 gives 5 % 4 = 1, so the card gets the red stripe.
        holder.colorView.setBackgroundResource(COLORS[position % COLORS.length]);
    }

    @Override
    public int getItemCount() {
        return shoppingLists.size();
    }

    public void removeItem(int index) {
        shoppingLists.remove(index);
    }

    public void addItem(ShoppingList listItem) {

        shoppingLists.add(listItem);
        // The new list is appended last, so its index is the size minus one after the add.
        notifyItemInserted(shoppingLists.size() - 1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View colorView;

        private TextView name;

        private TextView date;

        public ViewHolder(View view) {

            super(view);

            colorView = view.findViewById(R.id.shopping_list_item_color);
            name = (TextView) view.findViewById(R.id.shopping_list_item_name);
            date = (TextView) view.findViewById(R.id.shopping_list_item_date);
        }
    }
}
