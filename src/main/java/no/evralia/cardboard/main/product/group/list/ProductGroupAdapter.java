/*
 * Feeds a list of permit product groups into a RecyclerView. Each row is inflated from the product
 * group item layout and filled with the icon for its category type and the category's start-action
 * text. Tapping the row passes the tapped view and the group to the listener given at
 * construction. The list is stored as passed, not copied, and a null list shows as zero rows.
 */
package no.evralia.cardboard.main.product.group.list;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.product.group.PermitCategory;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.utils.PermitCategoryIconSelector;

public class ProductGroupAdapter extends RecyclerView.Adapter<ProductGroupAdapter.ViewHolder> {
    private List<PermitProductGroup> productGroups;
    private ProductGroupListListener listListener;

    public ProductGroupAdapter(List<PermitProductGroup> productGroups, ProductGroupListListener listListener) {
        this.productGroups = productGroups;
        this.listListener = listListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still lets the row layout's XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_group_item, parent, false);
        return new ProductGroupAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductGroupAdapter.ViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so the get stays in range.
        holder.bindProductGroup(productGroups.get(position));
    }

    @Override
    public int getItemCount() {
        return productGroups != null ? productGroups.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup rootView;
        private ImageView iconView;
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = (ViewGroup) itemView.findViewById(R.id.product_group_item_root);
            iconView = (ImageView) itemView.findViewById(R.id.product_group_item_icon);
            textView = (TextView) itemView.findViewById(R.id.product_group_item_title);
        }

        public void bindProductGroup(final PermitProductGroup productGroup) {

            bindCategory(productGroup.category);
            // The listener is set again on every bind, so a recycled holder reports its new group
            // rather than the one it showed before.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listListener.onProductGroupClicked(v, productGroup);
                }
            });
        }

        private void bindCategory(PermitCategory permitCategory) {
            // The icon is chosen only from the category type, and the title comes from the
            // category's startActionText.
            Drawable iconDrawable = PermitCategoryIconSelector.getListIconDrawable(permitCategory.type);
            iconView.setImageDrawable(iconDrawable);
            textView.setText(permitCategory.startActionText);
        }
    }
}
