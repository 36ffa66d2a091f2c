/*
 * Bottom dialog that lists strings passed in through the arguments and reports the tapped row's
 * position to a listener before closing. Builder puts the list in the arguments so it survives
 * recreation, while the listener is only set on the instance.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 选择列表内容对话框
 */
public class SelectListItemDialogFragment extends BaseBottomDialogFragment {
  /**
   * Cleared in onDestroy so the dialog holds no reference to the caller's listener once destroyed.
   */
  private OnItemClickListener mOnItemClickListener;

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }

  @Override
  public void onDestroy() {
    mOnItemClickListener = null;
    super.onDestroy();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The list comes from the "items" argument that Builder.create stores. Positions reported to
    // the listener index into this list in order.
    List<String> items = (List<String>) getArguments().getSerializable("items");
    View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_list, null);
    ListView lv = (ListView) view.findViewById(R.id.lv);
    lv.setAdapter(new KJAdapter<String>(lv, items, R.layout.item_dialog_list) {
      @Override
      public void convert(AdapterHolder helper, String item, boolean isScrolling) {
        TextView tv = (TextView) helper.getView(R.id.tv);
        tv.setText(item);
      }
    });
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemClickListener != null) {
          mOnItemClickListener.onItemClick(position);
        }
        // The dialog closes on every tap, even with no listener set.
        dismiss();
      }
    });
    return view;
  }


  /**
   * Collects the items and the listener. create() copies the items into the arguments and sets the
   * listener directly on the new fragment.
   */
  public static class Builder {
    private ArrayList<String> items;
    private OnItemClickListener mOnItemClickListener;

    public Builder setItems(ArrayList<String> items) {
      this.items = items;
      return this;
    }

    public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
      mOnItemClickListener = onItemClickListener;
      return this;
    }

    public SelectListItemDialogFragment create() {
      SelectListItemDialogFragment dialog = new SelectListItemDialogFragment();
      Bundle args = new Bundle();
      args.putSerializable("items", items);
      dialog.setArguments(args);
      dialog.setOnItemClickListener(mOnItemClickListener);
      return dialog;
    }
  }


  public interface OnItemClickListener {
    void onItemClick(int position);
  }
}
