/*
 * A row-wrapping grid of text tags built on TagFlowLayout. setVals creates an adapter whose cells
 * are sized so that lineMax of them fit across viewWidth with padding between them. The select
 * listener mirrors the selected set onto each cell's text view. The width, line and padding
 * setters recompute itemWidth, which is read only when cells are inflated, so they should run
 * before setVals. setSelectedList uses the adapter and so must follow setVals.
 */
package com.brimefen.portal.lty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Set;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class TagCheckView extends LinearLayout {
    private final Context context;
    private TagFlowLayout mFlowLayout;
    private TagAdapter<String> adapter;
    private LayoutInflater inflater;
    /**
     * -1 is used for multiple choice and 1 for single choice, as set by setSingleChoose.
     */
    private int maxCount = -1;
    private int lineMax = 3;
    private int viewWidth;
    private int padding = 10;
    /**
     * Stays 120 until one of the size setters recomputes it from viewWidth.
     */
    private int itemWidth = 120;
    private int[] pos;

    public TagCheckView(Context context) {
        this(context, null);
    }

    public TagCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // Width defaults to the screen width, but itemWidth is only derived from it when a size
        // setter runs.
        this.viewWidth = DensityUtils.getScreenW(context);
        inflater = LayoutInflater.from(context);
        mFlowLayout = new TagFlowLayout(context);
        mFlowLayout.setMaxSelectCount(maxCount);
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                KJLoger.debug("choose:" + mFlowLayout.getSelectedList().toString());

                // Child index i is taken to be the adapter position i, so each cell's text view
                // gets the selected state of its own position.
                int count = mFlowLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View taggView = mFlowLayout.getChildAt(i);
                    boolean isSelected = selectPosSet.contains(i);
                    taggView.findViewById(R.id.tv).setSelected(isSelected);
                }
            }
        });
        addView(mFlowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TagCheckView setSingleChoose(boolean singleChoose) {
        if (singleChoose) {
            maxCount = 1;
        } else {
            maxCount = -1;
        }
        mFlowLayout.setMaxSelectCount(maxCount);
        return this;
    }

    public TagCheckView setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        // With viewWidth 1080, lineMax 3 and padding 10: (1080 - 20) / 3 = 353 by integer
        // division.
        itemWidth = (viewWidth - (lineMax - 1) * padding) / lineMax;
        return this;
    }

    public TagCheckView setLineMax(int lineMax) {
        this.lineMax = lineMax;
        itemWidth = (viewWidth - (lineMax - 1) * padding) / lineMax;
        return this;
    }

    public TagCheckView setPadding(int padding) {
        this.padding = padding;
        itemWidth = (viewWidth - (lineMax - 1) * padding) / lineMax;
        return this;
    }

    public TagCheckView setVals(String[] vals) {
        adapter = new TagAdapter<String>(vals) {
            @Override
            public View getView(FlowLayout parent, int position, String vals) {
                LinearLayout tagView = (LinearLayout) inflater.inflate(R.layout.item_tag, mFlowLayout, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first cell of each row has no left margin, so in the example three cells
                // need 3 * 353 + 2 * 10 = 1079 and fit in 1080. This assumes each row starts at a
                // multiple of lineMax.
                params.setMargins(position % lineMax == 0 ? 0 : padding, padding, 0, 0);
                tagView.setLayoutParams(params);
                TextView tv = (TextView) tagView.findViewById(R.id.tv);
                tv.setText(vals);

                // Cells listed in pos start with a selected text view, so the preset selection
                // shows at once.
                if (pos != null && pos.length > 0) {
                    for (int i : pos) {
                        if (i == position) {
                            tv.setSelected(true);
                            return tagView;
                        }
                    }
                }
                return tagView;
            }
        };
        this.mFlowLayout.setAdapter(adapter);
        return this;
    }

    public Set<Integer> getSelectedList() {
        return mFlowLayout.getSelectedList();
    }

    /**
     * The positions are kept so that cells inflated later start selected; the adapter exists only
     * after setVals.
     */
    public void setSelectedList(int... pos) {
        this.pos = pos;
        this.adapter.setSelectedList(pos);
    }
}
