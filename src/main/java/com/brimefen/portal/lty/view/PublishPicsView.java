/*
 * Pages through pictures in a pager sized half as tall as the screen is wide, with a row of dots
 * that marks the current page. In edit mode (`modify` true) the adapter adds a trailing camera
 * slot while the list has fewer than `defaultMaxNum` paths. Tapping an image calls `browseImg`,
 * and tapping the camera slot calls `chooseImg`. In view mode `loadImgs` first reuses or downloads
 * each URL to a local file, and only then fills the adapter. `showDefault` replaces every page
 * with a single placeholder. Each adapter change rebuilds the dots, and the page-change listener
 * moves the focused dot.
 */
package com.brimefen.portal.lty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jude.rollviewpager.Util;
import com.jude.rollviewpager.adapter.DynamicPagerAdapter;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.image.BitmapCache;
import com.brimefen.portal.lty.widget.EmptyLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.ImageUtils;

/**
 * 发布图片 支持第一次展示缺省的内容
 */
public class PublishPicsView extends LinearLayout {

	private ViewPager mViewPager;
	private LinearLayout mLlIndicator;
	private MyPageAdapter mAdapter;
	private EmptyLayout mEmptyLayout;
	private OnItemImgClickListener onItemImgClickListener;
	private boolean showDefault;
	/**
	 * Edit-mode cap: `refresh` throws above it, while `addPathIfNeedNotify` silently ignores extra
	 * paths.
	 */
	private int defaultMaxNum = 3;
	private boolean modify = true;
	/**
	 * Field initializers run after the superclass constructor, so `getContext()` is already set
	 * when the dot drawables are built.
	 */
	private Drawable normalDrawable = makeNormalDrawable();
	private Drawable focusDrawable = makeFocusDrawable();
	private OnImgLoadedListener onImgLoadedListener;
	private final Context mContext;

	public void setOnImgLoadedListener(
			OnImgLoadedListener onImgLoadedListener) {
		this.onImgLoadedListener = onImgLoadedListener;
	}

	public PublishPicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PublishPicsView(Context context) {
		this(context, null);
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		View view = View.inflate(mContext, R.layout.layout_publish_pics, null);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager_pics);
		mLlIndicator = (LinearLayout) view.findViewById(R.id.ll_indicator);
		mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout_pics);
		mEmptyLayout.dismiss();
		int screenW = DensityUtils.getScreenW(mContext);
		// Height is half the screen width; for example, a 1080 px wide screen gives 1080 by 540.
		addView(view, screenW, screenW / 2);
		mAdapter = new MyPageAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager
				.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						changeIndicator(position);
					}
				});
	}

	public void setDefaultMaxNum(int defaultMaxNum) {
		this.defaultMaxNum = defaultMaxNum;
	}

	/**
	 * 设置编辑模式还是查看模式
	 */
	public void setModify(boolean modify) {
		this.modify = modify;
		// Notifying makes the pager recount, because `getCount` and `getItem` depend on this flag.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置是否显示缺省
	 */
	public void setShowDefault(boolean showDefault) {
		this.showDefault = showDefault;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 查看空布局是否显示
	 */
	public boolean isHideState() {
		// Returns true while the empty layout is visible, that is, during loading or after an
		// error.
		return mEmptyLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Does nothing in edit mode. Each URL maps to `DOWN_FILE_PATH` plus the text after its last
	 * slash; for example "a/b/c.jpg" becomes ".../c.jpg". Files already on disk are added right
	 * away, and missing ones download asynchronously. The adapter is filled only once the number
	 * of paths equals the number of URLs, so paths are in completion order rather than URL order.
	 */
	public void loadImgs(final List<String> urls) {
		if (!modify) {
			if (urls != null && !urls.isEmpty()) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				// Tapping the loading or error layout reruns the whole load with the same URLs.
				mEmptyLayout.setOnLayoutClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadImgs(urls);
					}
				});
				final List<String> paths = new ArrayList<>();
				final int size = urls.size();
				for (int i = 0; i < size; i++) {
					String url = urls.get(i);
					final String path = Constants.DOWN_FILE_PATH
							+ File.separator
							+ url.substring(url.lastIndexOf("/") + 1);
					if (new File(path).exists()) {
						paths.add(path);
						// When every file already exists, the last loop iteration completes the
						// set and returns with no downloads.
						if (paths.size() == size) {
							mEmptyLayout.dismiss();
							mAdapter.refresh(paths);
							if (onImgLoadedListener != null) {
								onImgLoadedListener.loadSucces();
							}
							return;
						}
					} else {
						new KJBitmap().saveImage(mContext, Constants.BASE_DOWN_URL + url,
								path, false, new HttpCallBack() {
									@Override
									public void onSuccess(byte[] t) {
										super.onSuccess(t);

										File file = new File(path);
										// A missing or empty download counts as a failure and is
										// deleted, so a retry downloads it again. The set then
										// never completes, and the adapter keeps its old pictures.
										if (file.exists() && file.length() > 0) {
											paths.add(path);
											if (paths.size() == size) {
												mEmptyLayout.dismiss();
												mAdapter.refresh(paths);
												if (onImgLoadedListener != null) {
													onImgLoadedListener.loadSucces();
												}
											}
										} else {
											FileUtil.deleteFile(file);
											ToastUtil.showToast("图片加载失败");
											mEmptyLayout
													.setErrorType(EmptyLayout.NETWORK_ERROR);
										}

									}

									@Override
									public void onFailure(int errorNo,
                                                          String strMsg) {
										super.onFailure(errorNo, strMsg);
										UIHelper.showError(strMsg, "图片加载失败");
										mEmptyLayout
												.setErrorType(EmptyLayout.NETWORK_ERROR);
									}
								});
					}
				}
			} else {
				mEmptyLayout.dismiss();
				if (onImgLoadedListener != null) {
					onImgLoadedListener.loadSucces();
				}
			}
		}
	}

	/**
	 * The dot at index `currentItem` gets the focus drawable and every other dot the normal one.
	 */
	private void changeIndicator(int currentItem) {
		int count = mLlIndicator.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView child = (ImageView) mLlIndicator.getChildAt(i);
			if (currentItem == i) {
				child.setImageDrawable(focusDrawable);
			} else {
				child.setImageDrawable(normalDrawable);
			}
		}
	}

	/**
	 * Builds an 8 dp square with a 4 dp corner radius, which draws as a round dot.
	 */
	private Drawable makeFocusDrawable() {
		GradientDrawable dot_focus = new GradientDrawable();
		dot_focus.setColor(Color.parseColor("#A5A5A5"));
		dot_focus.setCornerRadius(Util.dip2px(getContext(), 4));
		dot_focus.setSize(Util.dip2px(getContext(), 8), Util.dip2px(
				getContext(), 8));
		return dot_focus;
	}

	private Drawable makeNormalDrawable() {
		GradientDrawable dot_normal = new GradientDrawable();
		dot_normal.setColor(Color.parseColor("#FFFFFF"));
		dot_normal.setCornerRadius(Util.dip2px(getContext(), 4));
		dot_normal.setSize(Util.dip2px(getContext(), 8), Util.dip2px(
				getContext(), 8));
		return dot_normal;
	}

	public interface OnImgLoadedListener{
		void loadSucces();
	}

	public interface OnItemImgClickListener {
		void browseImg(int position, ArrayList<String> path);
		void chooseImg();
	}

	class MyPageAdapter extends DynamicPagerAdapter {
		public List<String> mPics = new ArrayList<String>();
		private BitmapCache cache = new BitmapCache();
		/**
		 * Because `getView` tags each image with its path, a bitmap that arrives late is drawn
		 * only if that view still shows the same path.
		 */
		private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap,
					Object... params) {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					// 解决图片穿插问题
					if (url != null && url.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};

		@Override
		public View getView(ViewGroup container, final int position) {
			View view = View.inflate(mContext, R.layout.item_publish_img, null);
			ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img);
			LinearLayout llCamera = (LinearLayout) view
					.findViewById(R.id.ll_camera);

			// The placeholder overrides both modes; `getCount` reports a single page in this
			// state.
			if (showDefault) {
				ivImg.setBackgroundResource(R.drawable.img_adv_loading);
				ivImg.setVisibility(View.VISIBLE);
				llCamera.setVisibility(View.GONE);
			} else {
				String item = getItem(position);
				// A null item is the camera slot that `getItem` returns past the last picture in
				// edit mode.
				if (item == null) {
					ivImg.setVisibility(View.GONE);
					llCamera.setVisibility(View.VISIBLE);
					llCamera.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onItemImgClickListener != null) {
								onItemImgClickListener.chooseImg();
							}
						}
					});
				} else {
					ivImg.setVisibility(View.VISIBLE);
					llCamera.setVisibility(View.GONE);
					ivImg.setTag(item);
					cache.displayBmp(ivImg, null, item, callback);
					if (modify) {
						ivImg.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (onItemImgClickListener != null) {
									onItemImgClickListener.browseImg(position,
											new ArrayList<String>() {
												{
													addAll(mPics);
												}
											});
								}
							}
						});
					}
				}
			}
			return view;
		}

		/**
		 * 刷新数据
		 */
		public void refresh(List<String> pics) {
			if (pics == null) {
				pics = new ArrayList<String>();
			}
			// Example: with the default cap of 3, passing 4 paths in edit mode throws, while view
			// mode accepts any number.
			if (modify && pics.size() > defaultMaxNum) {
				throw new RuntimeException("over " + defaultMaxNum + " pics...");
			}
			// The pager is notified twice, first with an empty list and then with the new one, and
			// the dots are rebuilt each time.
			mPics.clear();
			notifyDataSetChanged();
			mPics.addAll(pics);
			notifyDataSetChanged();
		}

		/**
		 * 添加数据
		 */
		public void addPathIfNeedNotify(String path) {
			// Duplicate paths and paths beyond the cap are dropped without any notification.
			if (!mPics.contains(path)) {
				if (mPics.size() < defaultMaxNum) {
					mPics.add(path);
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * In edit mode with cap 3 and two pictures, positions 0 and 1 return paths and position 2
		 * returns null, the camera slot.
		 */
		private String getItem(int position) {
			String result;
			if (!modify) {
				result = mPics.get(position);
			} else {
				int count = mPics.size();
				if (count < defaultMaxNum) {
					result = position < count ? mPics.get(position) : null;
				} else {
					result = mPics.get(position);
				}
			}
			return result;
		}

		/**
		 * Examples with cap 3: two pictures in edit mode give 3 pages, three pictures give 3, two
		 * pictures in view mode give 2, and `showDefault` always gives 1.
		 */
		@Override
		public int getCount() {
			int count;
			if (showDefault) {
				count = 1;
			} else if (!modify) {
				count = mPics.size();
			} else {
				count = mPics.size();
				if (count < defaultMaxNum) {
					count++;
				}
			}
			return count;
		}

		/**
		 * Returning `POSITION_NONE` makes the pager rebuild every page on each notify, so changes
		 * to mode or placeholder show at once.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			reAddIndicator();
		}

		private void reAddIndicator() {
			int count = getCount();
			// With zero or one page the dots are hidden but not removed.
			if (count < 2) {
				mLlIndicator.setVisibility(View.GONE);
			} else {
				mLlIndicator.setVisibility(View.VISIBLE);
				mLlIndicator.removeAllViews();
				for (int i = 0; i < getCount(); i++) {
					ImageView child = new ImageView(mContext);
					// The dot for the page the pager is currently on starts focused.
					if (mViewPager.getCurrentItem() == i) {
						child.setImageDrawable(focusDrawable);
					} else {
						child.setImageDrawable(normalDrawable);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = Util.dip2px(getContext(), 4);
					mLlIndicator.addView(child, lp);
				}
			}
		}
	}

	public void setOnItemImgClickListener(
			OnItemImgClickListener onItemImgClickListener) {
		this.onItemImgClickListener = onItemImgClickListener;
	}

	/**
	 * 获取压缩后的图片文件
	 */
	public List<File> getCompressedImagesPath(Context context) {
		String cachePath = Constants.CACHE_PATH + "images_pub";
		List<String> imagesPath;
		imagesPath = getPaths();
		List<File> fileList = new ArrayList<File>();
		for (int i = 0; i < imagesPath.size(); i++) {
			// Each path goes to `ImageUtils.getSmallImageFile` with 720 and 360; the result keeps
			// the order of `getPaths`.
			File file = ImageUtils.getSmallImageFile(context, imagesPath.get(i),
					720, 360, true);
			fileList.add(file);
		}
		return fileList;
	}

	/**
	 * Returns a copy of the adapter's paths; the camera slot never appears because null is not
	 * stored in `mPics`.
	 */
	public List<String> getPaths() {
		return new ArrayList<String>() {
			{
				addAll(mAdapter.mPics);
			}
		};
	}

	public void addPathIfNeedNotify(String path) {
		mAdapter.addPathIfNeedNotify(path);
	}

	public void refresh(List<String> pics) {
		mAdapter.refresh(pics);
	}

}
