/*
 * Fetches a list of option maps from the server with HttpApi.qryOptionsExpandInfo and shows them
 * in a dialog list, handing the tapped map to a listener. onCreate restores the code and ticket
 * from the arguments and starts the request. onCreateDialog builds the list over the items list.
 * The success callback appends the parsed maps into that same list and notifies the adapter. A tap
 * passes the raw map to OnItemCheckedListener and closes the dialog, and a failed request shows an
 * error and closes it as well.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.CallBack;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SelectExpandParamFragment extends DialogFragment {
  private OnItemCheckedListener onItemCheckedListener;
  /**
   * The adapter built in onCreateDialog holds this same list, so entries must be added to this
   * instance, not to a new list, for the dialog to show them.
   */
  private List<Map> items = new ArrayList<>();
  private List<Map> configResp;
  private SelectParamAdapter adapter;
  private Activity activity;
  private boolean hasRequest;

  private String buss_code,ticket;
  private String dic_code;
  private String configFullPathName;

  public void setBuss_code(String buss_code) {
    this.buss_code = buss_code;
  }

  public void setTicket(String ticket) {
    this.ticket = ticket;
  }

  /**
   * Starts the request as soon as the fragment is created, before the dialog view exists. Handling
   * the response therefore relies on onCreateDialog having already created adapter.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = getActivity();
    // Read back from the arguments, so a fragment the system recreates still sends both.
    buss_code = getArguments().getString("dic_code");
    ticket = getArguments().getString("ticket");
    fetchConfig();
  }

  /**
   * Stores the code under the "dic_code" key and the ticket under "ticket", which onCreate reads
   * back. The setter calls fill the fields for use before onCreate runs.
   */
  public static SelectExpandParamFragment newInstance(String buss_Code, String ticket) {
    assert buss_Code != null;
    SelectExpandParamFragment dialog = new SelectExpandParamFragment();
    dialog.setTicket(ticket);
    dialog.setBuss_code(buss_Code);
    Bundle args = new Bundle();
    args.putString("dic_code", buss_Code);
    args.putString("ticket", ticket);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Builds the dialog view while items is still empty; rows appear when the response arrives.
   * simple_list_item_1 supplies the text1 view that convert fills.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    dic_code = getArguments().getString("dic_code");

    View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_choice_list, null);
    ListView lv = (ListView) v.findViewById(R.id.lv);
    adapter = new SelectParamAdapter(lv, items, android.R.layout.simple_list_item_1);
    lv.setAdapter(adapter);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The listener is optional; the dialog closes on every tap whether or not one is set.
        if (onItemCheckedListener != null)
          onItemCheckedListener.onChecked(items.get(position));
        dismiss();
      }
    });


    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(v);
    return builder.create();
  }

  private void getListData() {
    items = configResp;
  }

  public void fetchConfig() {

    HttpApi.qryOptionsExpandInfo(activity,ticket,buss_code,new CallBack(activity, true) {

      // Runs the body unless the request was cancelled and the activity is finishing; for example,
      // a cancelled request with a live activity still fills the list. Parsed maps are appended to
      // items, so they add to any entries already there.
      @Override
      public void onSuccess(String t) {
        if (!httpCancel || !SelectExpandParamFragment.this.getActivity().isFinishing()) {
          super.onSuccess(t);
          BaseResp resp = BaseResp.analyzeResp(t, "业务参数更新获取");
          // An unparseable response or an empty data field leaves the list unchanged.
          if (resp != null) {
            String data = resp.getData();
            if (!TextUtils.isEmpty(data)) {
              List<Map> configResp = BaseResp.analyzeData(data, List.class);
              SelectExpandParamFragment.this.configResp = configResp;
              for (Map config : configResp) {
                items.add(config);
              }
              adapter.notifyDataSetChanged();
            }
          }
        }
      }

      // Uses the same guard as onSuccess, but checks the activity stored in onCreate rather than
      // getActivity(). On failure the error is shown and the dialog closes.
      @Override
      public void onFailure(int errorNo, String strMsg) {
        if (!httpCancel || !SelectExpandParamFragment.this.activity.isFinishing()) {
          super.onFailure(errorNo, strMsg);
          UIHelper.showError(strMsg, "业务参数更新获取失败");
          dismiss();
        }
      }
    });
  }

  public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
    this.onItemCheckedListener = onItemCheckedListener;
  }

  class SelectParamAdapter extends KJAdapter<Map> {
    @SuppressWarnings("unchecked")
    public SelectParamAdapter(AbsListView view, Collection<Map> mDatas, int itemLayoutId) {
      super(view, mDatas, itemLayoutId);
    }

    /**
     * Each map must hold a non-null "expand_name" value, because toString() is called on it
     * directly.
     */
    @Override
    public void convert(AdapterHolder helper, Map item, boolean isScrolling) {
      helper.setText(android.R.id.text1, item.get("expand_name").toString());
    }
  }

  /**
   * Receives the whole server map for the tapped row, not just its display text.
   */
  public interface OnItemCheckedListener {
    public void onChecked(Map item);
  }

}
