/*
 * Shows permit products in a RecyclerView, one inflated product_item row per entry, and passes a
 * tap on a row to the listener given at construction, together with that row's product.
 * onCreateViewHolder inflates a row and looks up its views once. onBindViewHolder takes the
 * product at the given position and has the holder fill in the texts and attach a click handler.
 * The adapter keeps the list it was given as is, so the owner of that list decides what gets
 * shown.
 */
package no.evralia.cardboard.main.product;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.product.permit.PermitProduct;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private List<PermitProduct> products;
    private ProductListListener listListener;

    public ProductAdapter(List<PermitProduct> products, ProductListListener listener) {
        this.products = products;
        this.listListener = listener;
    }

    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false lets the layout parameters from the XML
        // apply, while the RecyclerView itself adds the row to the parent.
        final View v = inflater.inflate(R.layout.product_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, int position) {
        final PermitProduct permitProduct = products.get(position);
        holder.bindProduct(permitProduct);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any products arrive, and no
        // row is bound then.
        return products != null ? products.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup containerView;
        public TextView headerTextView;
        public TextView subTextView;

        public ViewHolder(View v) {
            super(v);
            containerView = (ViewGroup) v.findViewById(R.id.product_item_root);
            headerTextView = (TextView) v.findViewById(R.id.product_item_title);
            subTextView = (TextView) v.findViewById(R.id.product_item_subtitle);
        }

        /**
         * Rows are recycled, so each bind sets both texts, both visibilities and the click
         * listener again; nothing from the product that was shown before stays in effect.
         */
        public void bindProduct(PermitProduct permitProduct) {
            setTextVisible(headerTextView, permitProduct.name);
            setTextVisible(subTextView, permitProduct.description);
            setOnClickListener(permitProduct);
        }

        /**
         * Null or empty text hides the view with GONE, so the row collapses instead of leaving a
         * blank line. Visibility is recomputed on every call, so a recycled view that showed text
         * is hidden again even though its old text is not cleared.
         */
        private void setTextVisible(TextView textView, String s) {
            if (!TextUtils.isEmpty(s)) {
                textView.setText(s);
            }
            textView.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
        }

        private void setOnClickListener(final PermitProduct permitProduct) {
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the clicked container view and the product captured when this row was
                    // last bound.
                    listListener.onProductClicked(v, permitProduct);
                }
            });
        }
    }
}
