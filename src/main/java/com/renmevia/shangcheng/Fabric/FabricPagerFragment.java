/*
 * One page of the fabric pager, showing a fabric's image and a short text description. The host
 * creates it with newInstance and then calls setFabricObject, and onCreate reads the index, title
 * and Fabric back from the arguments. setTipVisibility may be called before or after the view
 * exists, because the flag is stored and re-applied in onCreateView.
 */
package com.renmevia.shangcheng.Fabric;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.R;

/**
 * One pager page. setFabricObject must be called before the view is created, because onCreateView
 * reads mFabric; it also keeps the Fabric in the arguments, so a fragment that is recreated has it.
 */
public class FabricPagerFragment extends Fragment {
    private int fabricImageIndex;
    private String seriesTitle;
    private Fabric mFabric;
    private View mView;
    /**
     * Last requested tip state, kept so it can be applied once the view exists.
     */
    private boolean tipVisible = false;

    /**
     * Only the index and title go into the arguments here; setFabricObject adds the Fabric object.
     */
    public static FabricPagerFragment newInstance(int fabricImageIndex, String seriesTitle) {
        FabricPagerFragment fpf = new FabricPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("fabricImageIndex", fabricImageIndex);
        bundle.putString("seriesTitle", seriesTitle);
        fpf.setArguments(bundle);

        return fpf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fabricImageIndex = getArguments().getInt("fabricImageIndex");
            seriesTitle = getArguments().getString("seriesTitle");
            mFabric = (Fabric) getArguments().getSerializable("fabric");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fabric_pager, container, false);
        mView = view;
        // Applies any tip state set before the view was created.
        setTipVisibility(tipVisible);
        ImageView iv = view.findViewById(R.id.imageView);
        String imgSrc = Fabric.getCDNDataURL(mFabric.getCategory(), mFabric.getSeriesKeyword(), mFabric.getSrc());

        // thumbnail(0.5f) shows a half-size version first, and DiskCacheStrategy.ALL keeps both
        // the source and the resized image on disk.
        Glide.with(this)
                .load(imgSrc)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);

        // Each non-empty field adds a part. The name gives "title - name", composition and weight
        // each start a new line, and yarn count follows weight on the same line after two spaces.
        // E.g. title "T", name "A1", 成分 "cotton", empty 克重 and 纱织 "40" give "T - A1\n成分: cotton
        // 纱织: 40".
        String text = "";
        String t ;

        t = mFabric.getName();
        if (!t.equals("")) {
            text = text + seriesTitle + " - " + t;
        }
        t = mFabric.getChenfeng();
        if (!t.equals("")) {
            text = text + "\n成分: "+t;
        }
        t = mFabric.getKezhong();
        if (!t.equals("")) {
            text = text + "\n克重: "+t;
        }
        t = mFabric.getShazhi();
        if (!t.equals("")) {
            text = text + "  纱织: "+t;
        }
        TextView descTV = view.findViewById(R.id.descTV);
        descTV.setText(text);

        return view;
    }

    public void setFabricObject(Fabric f) {
        mFabric = f;
        getArguments().putSerializable("fabric", f);
    }


    public void setTipVisibility(boolean flag) {
        tipVisible = flag;
        if (mView != null) {
            ImageView tipIV = mView.findViewById(R.id.tip);
            // INVISIBLE rather than GONE keeps the tip's space in the layout.
            tipIV.setVisibility(flag ? View.VISIBLE : View.INVISIBLE );
        }

    }
}
