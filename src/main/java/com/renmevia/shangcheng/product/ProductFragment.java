/*
 * Each page keeps only its series index in its arguments. When the view is built, it looks the
 * series up in MyApplication.seriesList and inflates one row per product with both images and a
 * text of its props. The list must already be loaded and hold that index, or get throws
 * IndexOutOfBoundsException.
 */
package com.renmevia.shangcheng.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;

import java.util.Map;

/**
 * One series page: that series' products with picture, fabric picture and props.
 */
public class ProductFragment extends Fragment {

    public static ProductFragment newInstance(int index) {
        ProductFragment f = new ProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        LinearLayout list = view.findViewById(R.id.product_list);
        // Read when the view is created, so a page rebuilt later shows whatever series then sits
        // at that index.
        Series series = MyApplication.getInstance().seriesList.get(getArguments().getInt("index"));
        for (Product product : series.itemAry) {
            View item = inflater.inflate(R.layout.layout_product_item, list, false);
            Glide.with(this).load(product.getProd_img()).into((ImageView) item.findViewById(R.id.prod_image));
            Glide.with(this).load(product.getFabric_img()).into((ImageView) item.findViewById(R.id.fabric_image));
            StringBuilder props = new StringBuilder();
            for (Map.Entry<String, String> prop : product.compositionAry.entrySet()) {
                // The separator goes before every entry but the first, so there is no trailing
                // newline. For example, props a=1 and b=2 give "a: 1\nb: 2".
                if (props.length() > 0) {
                    props.append("\n");
                }
                props.append(prop.getKey()).append(": ").append(prop.getValue());
            }
            ((TextView) item.findViewById(R.id.prod_props)).setText(props);
            // Inflated with attachToRoot false so the row takes the list's layout params, then
            // added here explicitly.
            list.addView(item);
        }
        return view;
    }
}
