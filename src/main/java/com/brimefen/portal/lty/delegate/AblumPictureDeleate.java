/*
 * Shows one album's images in a grid and lets the user add them to the shared selection in
 * Bimp.drr. initData marks items whose path is already in Bimp.drr and shows that count on the
 * finish button; the adapter's TextCallback keeps the label current as picks change. Pressing
 * finish merges the adapter's picked paths into Bimp.drr, capped at ImageGridAdapter.MAX_IMG and
 * skipping duplicates. It then returns the whole list as "key_result_list" with RESULT_OK. Back
 * closes the screen without a result.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.ImageGridAdapter;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.util.image.AlbumHelper;
import com.brimefen.portal.lty.util.image.Bimp;
import com.brimefen.portal.lty.util.image.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AblumPictureDeleate extends BaseDelegate implements View.OnClickListener {

    private ImageGridAdapter adapter; // 显示九宫图的适配器
    private AlbumHelper helper;
    private Button btnFinished; // 完成按钮

    private GridView gridView;

    /**
     * Taken from the intent; items whose path is already in Bimp.drr get isSelected set before the
     * adapter sees them.
     */
    private List<ImageItem> imageList;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_image_grid;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("选择图片");
        mTvRight.setVisibility(View.INVISIBLE);
        mIvTitle.setVisibility(View.GONE);

        gridView = get(R.id.gridview);
        btnFinished = get(R.id.bt);

        // Both the back icon and the finish button are handled in onClick below.
        setOnClickListener(this, R.id.iv_left, R.id.bt);

        // Must come after the get() calls, because initData writes to btnFinished and gridView.
        initData();
    }


    /**
     * 初始化数据
     */
    public void initData() {

        helper = AlbumHelper.getHelper();
        helper.init(getActivity().getApplicationContext());

        imageList = (List<ImageItem>) getActivity().getIntent().getSerializableExtra(
                "imagelist");
        int hasSelected = 0;
        // The scan is skipped when either list is empty, which leaves the count at 0. For example,
        // if Bimp.drr holds two paths that both appear in imageList, hasSelected becomes 2 and the
        // button reads "完成(2)".
        if (!Bimp.drr.isEmpty() && !imageList.isEmpty()) {
            for (ImageItem item : imageList) {
                if (Bimp.drr.contains(item.imagePath)) {
                    item.isSelected = true;
                    hasSelected++;
                }
            }
        }
        btnFinished.setText(hasSelected > 0 ? "完成(" + hasSelected + ")" : "完成");

        // A transparent selector hides the default highlight drawn over a pressed grid cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(getActivity(), imageList,
                hasSelected);
        gridView.setAdapter(adapter);
        adapter.setTextCallback(textCallBack);
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The adapter reports its current selected count here; the label uses the same format as
     * initData.
     */
    private ImageGridAdapter.TextCallback textCallBack = new ImageGridAdapter.TextCallback() {
        @Override
        public void onListen(int count) {
            btnFinished.setText(count > 0 ? "完成(" + count + ")" : "完成");
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Only redraws the grid; this listener does not change the selection itself.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt:
                ArrayList<String> list = new ArrayList<>();
                // Collects the adapter's picked paths in the order its map's values iterate.
                Collection<String> c = adapter.map.values();
                Iterator<String> it = c.iterator();
                while (it.hasNext()) {
                    list.add(it.next());
                }

                for (int i = 0; i < list.size(); i++) {
                    String path = list.get(i);
                    // A path is added only while the list is below the cap and does not already
                    // hold it. With MAX_IMG 3, one path already in Bimp.drr and three new picks,
                    // only the first two picks are added.
                    if (Bimp.drr.size() < ImageGridAdapter.MAX_IMG && !Bimp.drr.contains(path)) {
                        Bimp.drr.add(path);
                    }
                }

                Intent data=new Intent();
                // Returns the entire shared list, including paths chosen before this screen
                // opened.
                data.putExtra("key_result_list", (Serializable) Bimp.drr);
                getActivity().setResult(Activity.RESULT_OK,data);
                getActivity().finish();
                break;

            case R.id.iv_left:
                // Leaves without setting a result, so Bimp.drr is not extended.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
