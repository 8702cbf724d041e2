/*
 * Binds tenure items to list rows: each row gets the item's title in tv_tenure and its selected
 * flag on the row view.
 */
package landmasssea.dairydale.yokefellow.raiserake.qualifi;

import com.ali.cash.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norrito.auto.logging.OrderInfo;

import java.util.List;

/** The tenure choices of the payment screen; the selected one is marked. */
public class TenureAdapter extends BaseQuickAdapter<OrderInfo.TenureItem, BaseViewHolder> {
    public TenureAdapter(int layoutResId, List<OrderInfo.TenureItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderInfo.TenureItem item) {
        holder.setText(R.id.tv_tenure, item.title);
        // Set on every bind, true or false, so a recycled row never keeps an earlier item's mark.
        holder.itemView.setSelected(item.selected);
    }
}
