/*
 * Lists the device's image albums in a grid and prepares the shared selection state for the
 * picture screen. initData reads the pick limit from the "max_img" extra, defaulting to 3, into
 * the static ImageGridAdapter.MAX_IMG. It also replaces the static Bimp.drr with the caller's
 * "key_has_selected" paths. AblumPictureDeleate reads and extends both of these. Tapping an album
 * opens AblumPicturesActivity with that album's image list, started for a result.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.ImageBucketAdapter;
import com.brimefen.portal.lty.adapter.ImageGridAdapter;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.activity.AblumActivity;
import com.brimefen.portal.lty.ui.activity.AblumPicturesActivity;
import com.brimefen.portal.lty.util.image.AlbumHelper;
import com.brimefen.portal.lty.util.image.Bimp;
import com.brimefen.portal.lty.util.image.ImageBucket;

import java.io.Serializable;
import java.util.List;

public class AblumnDelegate extends BaseDelegate {
    private GridView gridView;
    private ImageBucketAdapter adapter; // 相册展示适配器
    AlbumHelper helper;
    public Bitmap bimap;
    private List<ImageBucket> dataList;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_image_bucket;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("选择图片");
        mTvRight.setVisibility(View.INVISIBLE);
        mIvTitle.setVisibility(View.GONE);

        gridView = get(R.id.gridview);
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The field is static, so this limit holds for every later ImageGridAdapter user until it
        // is set again.
        ImageGridAdapter.MAX_IMG = getActivity().getIntent().getIntExtra("max_img",3);
        // Clearing before addAll makes Bimp.drr match exactly what the caller passed in, with
        // nothing left over from an earlier session.
        Bimp.drr.clear();
        Bimp.drr.addAll((List<String>) getActivity().getIntent().getSerializableExtra("key_has_selected"));
        helper = AlbumHelper.getHelper();
        helper.init(getActivity().getApplicationContext());

        dataList = helper.getImagesBucketList(true);
        bimap = BitmapFactory.decodeResource(
                getActivity().getResources(),
                R.drawable.icon_addpic_unfocused);

        adapter = new ImageBucketAdapter(getActivity(), dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The extra carries only the tapped album's images, looked up by grid position in
            // dataList.
            Intent intent = new Intent(getActivity(), AblumPicturesActivity.class);
            intent.putExtra("imagelist",
                    (Serializable) dataList.get(position).imageList);
            // REQUEST_CODE_PICS is the request code the hosting activity checks when the
            // picture grid returns its result.
            getActivity().startActivityForResult(intent, AblumActivity.REQUEST_CODE_PICS);
        }
    };
}
