package app.sample.view;

import android.widget.CompoundButton;

/**
 * A change of a product's switch acts as a tap on its row.
 */
public class ProductSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final InAppFragment.ProductViewHolder holder;

    public ProductSwitchListener(InAppFragment.ProductViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener also fires when code calls setChecked, so setting the switch while binding
        // triggers a click.
        holder.onClick(holder.itemView);
    }
}
