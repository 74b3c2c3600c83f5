/*
 * Feeds a list of ProductOneGrid items to a grid. The count and items come straight from the list,
 * the id is the position, and each cell shows the item's title and loads its image through the
 * shared Universal Image Loader instance.
 */
package kr.talrero.zyraqw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.items.ProductOneGrid;

/**
 * Grid cells of the home screen: each shows its item's image and title.
 */
public class OneGridAdapter extends BaseAdapter {
    private final Context ctx;
    private final List<ProductOneGrid> products;

    public OneGridAdapter(Context ctx, List<ProductOneGrid> products) {
        this.ctx = ctx;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; only when none is given is one_grid_item inflated, left
        // unattached until the grid adds it.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(ctx).inflate(R.layout.one_grid_item, parent, false);
        ProductOneGrid product = products.get(position);
        ((TextView) cell.findViewById(R.id.gridTitle)).setText(product.getTitle());
        // displayImage loads the image address into the cell's ImageView through the app-wide
        // loader, which must be initialised before any cell is drawn.
        ImageLoader.getInstance().displayImage(product.getImage(), (ImageView) cell.findViewById(R.id.gridImage));
        return cell;
    }
}
