/*
 * A vertical layout holding a hint line, a loading/error layer and a grid of image thumbnails,
 * used either to pick images (with a trailing add cell) or only to view them. loadImgs maps each
 * URL to a file in the download directory and downloads any file that is missing. It hands the
 * path list to the grid adapter only once every file is present. The adapter decodes one scaled
 * bitmap per path, keeping the bitmap list index-aligned with the path list. A click on the add
 * cell calls chooseImg on the listener; a click on an image passes its position and the adapter's
 * live lists to browseImg.
 */
package com.brimefen.portal.lty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.ImageGridAdapter;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.image.Bimp;
import com.brimefen.portal.lty.widget.EmptyLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 多图选择（浏览）
 */
public class SelectOrReviewPicsView extends LinearLayout {
    private final Context mContext;
    private TextView mTvHint;
    private GridView mGrideView;
    private GridAdapter mAdapter;
    /**
     * When true, the adapter reports one extra cell past the last path, which is the add cell.
     */
    private boolean modify = true;//是否可修改
    /**
     * The add cell is hidden when it falls at this position, so with a limit of 9 and 9 paths the
     * trailing cell at position 9 becomes GONE.
     */
    private int defaultMaxNum = ImageGridAdapter.MAX_IMG;

    private EmptyLayout mEmptyLayout;
    private KJBitmap kjBitmap;

    public SelectOrReviewPicsView(Context context) {
        this(context, null);
    }

    public SelectOrReviewPicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated without a parent and then added with MATCH_PARENT params on both
        // axes.
        View v = View.inflate(mContext, R.layout.layout_select_or_view_pics, null);
        mTvHint = v.findViewById(R.id.tv_hint);
        mGrideView = v.findViewById(R.id.gv);
        mEmptyLayout = v.findViewById(R.id.empty_layout);
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The adapter constructor attaches itself to the grid, so no setAdapter call follows.
        mAdapter = new GridAdapter(mGrideView);
        kjBitmap = new KJBitmap();
        mGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item marks the add cell, because GridAdapter.getItem turns a failed
                // lookup past the end into null.
                if (mAdapter.getItem(position) == null) {
                    if (onItemImgClickListener != null) {
                        onItemImgClickListener.chooseImg();
                    }
                } else {
                    if (onItemImgClickListener != null) {
                        // These are the adapter's own lists, so changes the listener makes to them
                        // change what the grid holds.
                        onItemImgClickListener.browseImg(position, mAdapter.getPaths(), mAdapter.getBitmaps());
                    }
                }
            }
        });
    }

    public void setTextHint(String textHint) {
        this.mTvHint.setText(textHint);
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setDefaultMaxNum(int defaultMaxNum) {
        this.defaultMaxNum = defaultMaxNum;
    }

    public void loadImgs(final List<String> urls) {
        // With nothing to load, only the loading layer is hidden and the grid keeps its current
        // contents.
        if (urls == null || urls.isEmpty()) {
            mEmptyLayout.dismiss();
            return;
        }
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        // After an error, tapping the layer reruns the whole load with the same URL list.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImgs(urls);
            }
        });

        // Callbacks add to this list as files arrive, so the order of downloaded paths can differ
        // from the URL order.
        final List<String> paths = new ArrayList<>();
        final int size = urls.size();
        for (String url : urls) {
            // The local name is the text after the last '/', e.g. "img/2/a.jpg" becomes
            // DOWN_FILE_PATH/a.jpg, so two URLs ending in the same name share one file.
            final String path = Constants.DOWN_FILE_PATH + File.separator + url.substring(url.lastIndexOf("/") + 1);
            File file = new File(path);
            if (file.exists()) {
                paths.add(path);
                // The grid is refreshed only when the count equals the number of URLs, which
                // happens on the last needed file, whether found locally or downloaded.
                if (paths.size() == size) {
                    mEmptyLayout.dismiss();
                    mAdapter.refresh(paths);
                    break;
                }
            } else {
                kjBitmap.saveImage(mContext, Constants.BASE_DOWN_URL + url, path, false,
                        new HttpCallBack() {
                            @Override
                            public void onSuccess(byte[] t) {
                                super.onSuccess(t);
                                File file = new File(path);
                                // A missing or zero-length result counts as failure: the file is
                                // deleted and its path is never added, so the count cannot reach
                                // size and the grid is not refreshed until a retry.
                                if (file.exists() && file.length() > 0) {
                                    paths.add(path);
                                    if (paths.size() == size) {
                                        mEmptyLayout.dismiss();
                                        mAdapter.refresh(paths);
                                    }
                                } else {
                                    FileUtil.deleteFile(file);
                                    ToastUtil.showToast("图片加载失败");
                                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                UIHelper.showError(strMsg, "图片加载失败");
                                // The path is not added here either, which leaves the error layer
                                // showing and the grid unchanged.
                                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                            }
                        });
            }
        }
    }

    public List<Bitmap> getBitmaps() {
        return mAdapter.getBitmaps();
    }

    public List<String> getPaths() {
        return mAdapter.getPaths();
    }

    /**
     * 添加路径（已存在则不添加）并刷新
     */
    public void addPathIfNeedNotity(String path) {
        mAdapter.addPathIfNeedNotity(path);
    }

    /**
     * Replaces all paths and decodes every bitmap again.
     */
    public void refresh(Collection<String> collection) {
        mAdapter.refresh(collection);
    }

    private OnItemImgClickListener onItemImgClickListener;

    public void setOnItemImgClickListener(OnItemImgClickListener onItemImgClickListener) {
        this.onItemImgClickListener = onItemImgClickListener;
    }

    /**
     * Holds paths as items and keeps bitmaps aligned by index with them, which convert relies on.
     */
    class GridAdapter extends KJAdapter<String> {
        private List<Bitmap> bitmaps = new ArrayList<>();

        public GridAdapter(AbsListView view) {
            super(view, new ArrayList<String>(0), R.layout.item_choosed_img);
            view.setAdapter(this);
        }

        @Override
        public void refresh(Collection<String> mDatas) {
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            }
            // Copying first keeps the input intact when the caller passes this adapter's own list,
            // for example refresh(getPaths()), which the clear below would otherwise empty.
            mDatas = new ArrayList<>(mDatas);
            this.mDatas.clear();
            this.mDatas.addAll(mDatas);

            bitmaps.clear();
            for (String path : mDatas) {
                Bitmap bm = null;
                try {
                    // A decode failure still adds a null entry, so the bitmap indices stay aligned
                    // with the paths.
                    bm = Bimp.revitionImageSize(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmaps.add(bm);
            }

            notifyDataSetChanged();
        }

        public void addPathIfNeedNotity(String path) {
            // A path already present is ignored, and no maximum is checked here.
            if (!mDatas.contains(path)) {
                mDatas.add(path);

                Bitmap bm = null;
                try {
                    bm = Bimp.revitionImageSize(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmaps.add(bm);
                notifyDataSetChanged();
            }
        }

        public int getCount() {
            // In view-only mode there is no add cell, so the count is the number of paths.
            if (!modify) {
                return super.getCount();
            }
            return super.getCount() + 1;
        }

        @Override
        public String getItem(int position) {
            String item = null;
            try {
                item = super.getItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public void convert(AdapterHolder helper, String item, boolean isScrolling, int position) {
            ImageView imageView = (ImageView) helper.getView(R.id.item_grida_image);
            if (item == null) {
                // The null item is the add cell, hidden once the path count has reached
                // defaultMaxNum.
                if (position == defaultMaxNum) {
                    imageView.setVisibility(GONE);
                } else {
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.icon_addpic_unfocused);
                }
            } else {
                imageView.setVisibility(VISIBLE);
                // This relies on bitmaps having an entry for every path at the same index.
                imageView.setImageBitmap(bitmaps.get(position));
            }
        }

        public List<Bitmap> getBitmaps() {
            return bitmaps;
        }

        public List<String> getPaths() {
            // Returns the backing collection itself, not a copy.
            return (List<String>) mDatas;
        }
    }

    /**
     * Receives clicks on the add cell (chooseImg) and on an image (browseImg, with its position
     * and the live path and bitmap lists).
     */
    public interface OnItemImgClickListener {
        void chooseImg();

        void browseImg(int currentPos, List<String> paths, List<Bitmap> bitmaps);
    }
}
