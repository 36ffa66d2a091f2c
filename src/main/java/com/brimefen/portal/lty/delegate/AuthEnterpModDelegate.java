/*
 * Drives the enterprise-authentication edit screen. When the widgets are set up, it loads the
 * stored login response, subscribes to image-selection events and queries the saved enterprise
 * details to fill in the name, type and business-license picture. Submitting checks the ticket,
 * user fields, type and name, then writes the selected pictures to temporary PNG files. It uploads
 * those files and finally commits the form together with the picture entries returned by the
 * upload. Pictures are picked through a popup that starts either the camera or an album activity,
 * and the album's result comes back through event-bus tags handled at the bottom. The progress
 * dialog, `loginResp`, `ticket`, `picUrls` and the form strings are shared across the chained HTTP
 * callbacks.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.ImageGridAdapter;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AblumActivity;
import com.brimefen.portal.lty.ui.activity.AuthEnterpModActivity;
import com.brimefen.portal.lty.ui.activity.AuthOrganizTypeActivity;
import com.brimefen.portal.lty.ui.activity.PhotoActivity;
import com.brimefen.portal.lty.ui.fragment.SelectParamFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.ImgCompressUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.util.image.Bimp;
import com.brimefen.portal.lty.view.CustomPopWindow;
import com.brimefen.portal.lty.view.SelectOrReviewPicsView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own click listener for the back label, the type field and the commit button, all
 * wired up in initWidget.
 */
public class AuthEnterpModDelegate extends BaseDelegate implements View.OnClickListener {
    /**
     * Text shown in the progress dialog while a submission is running.
     */
    private final String COMMIT_LADING_TEXT = "资料提交中...";
    /**
     * Read from loginResp in initWidget for the detail query, and read again in submit before the
     * commit request uses it.
     */
    private String ticket;
    private String userId;
    private String saleUserName;
    private String saleUserNum;
    private String orgTypeName;
    private String eNameString;
    private String latitude;
    private String longitude;

    private ProgressDialog mProgressDialog;
    /**
     * When true, taps on the commit button are ignored. It is private and never assigned in this
     * class, so it keeps its default of false.
     */
    private boolean admin;

    public GridAdapter adapterOrg;
    public static final int REQUEST_CODE_ADDRESS = 0X101;
    /**
     * Request code for the camera intent started by photo(); the captured file is the one named by
     * cameraPath.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0X102;
    /**
     * Request code for the organization-type picker opened when the type field is tapped.
     */
    public static final int REQUEST_CODE_AUTH_TYPE = 0X103;

    private LoginResp loginResp;
    private SelectParamFragment selectParamFragment;

    public EditText mAuth_enterp_name;
    public TextView mAuth_enterp_type;
    public SelectOrReviewPicsView gvImgYyzz;
    public Button mAuth_enterp_commit;
    private LinearLayout mAuth_enterp_ll;
    private String mTvUserId;
    /**
     * Raw list that mixes element kinds: the detail query adds URL strings, and each successful
     * upload appends maps carrying download_url and file_type.
     */
    private List picUrls = new ArrayList();

    private static final String[] orgType = {
            "企业", "个体工商户", "农业合作社", "政府事业单位", "其他组织"};
    /**
     * Full path the camera is told to write to. It is set before the camera activity starts so the
     * result handler can find the photo.
     */
    public String cameraPath;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_enterprise_mod;
    }

    /**
     * Registration, view lookup and the detail query run only when a login response is stored.
     * Without one, the user sees a toast and the activity closes.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        loginResp = UserInfoUtil.getInstance().getLoginResp();
        if (loginResp != null) {
            EventBus.getDefault().register(this);
            mTvLeft.setText("返回");
            mTvTitle.setText("企业认证资料");
            mIvTitle.setVisibility(View.GONE);
            mTvRight.setVisibility(View.GONE);
            mAuth_enterp_ll = (LinearLayout) get(R.id.auth_enterp_ll);
            mAuth_enterp_type = (TextView) get(R.id.auth_enterp_type);
            mAuth_enterp_name = (EditText) get(R.id.auth_enterp_name);
            gvImgYyzz = (SelectOrReviewPicsView) get(R.id.auth_enterp_sorp);
            mAuth_enterp_commit = (Button) get(R.id.auth_enterp_commit);
            setOnClickListener(this, R.id.tv_left, R.id.auth_enterp_commit, R.id.auth_enterp_type);
            mProgressDialog = DialogUtil.newProgressDialog(getActivity(), COMMIT_LADING_TEXT, true);
            ticket = loginResp.getTicket();
            qryAuthEnterpriseDetail();
            // Applies the input handling defined for the enterprise/organization-name edit type to
            // the name field.
            EditHelper.handleEditText(mAuth_enterp_name, ValidUtil.EditType.企业组织名称);
        } else {
            ToastUtil.showToast("用户信息为空");
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_enterp_type:
                Intent intent = new Intent(getActivity(), AuthOrganizTypeActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_CODE_AUTH_TYPE);
                break;
            case R.id.auth_enterp_commit:
                if (admin) {
                    return;
                } else {
                    submit();
                }
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
        }

    }

    /**
     * Loads the existing auth record for type "1" and copies the name, type text and picture URLs
     * into the form. Each picture's download_url is appended to picUrls and then shown in the
     * picture view.
     */
    private void qryAuthEnterpriseDetail() {
        HttpApi.qryAuthDetail(getActivity(), ticket, "1", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    BaseResp resp = BaseResp.analyzeResp(t, "查询企业认证信息");
                    if (resp != null) {
                        Map resultData = BaseResp.analyzeData(resp.getData(), Map.class);
                        Map entAuthInfo = (Map) resultData.get("enterprise_aut_info");
                        mAuth_enterp_name.setText(entAuthInfo.get("enterprise_name").toString());
                        String entOrgTypeName = entAuthInfo.get("enterprise_type_name").toString();
                        mAuth_enterp_type.setText(entOrgTypeName);
                        List<Map> picDataList = (List) entAuthInfo.get("pic_data_list");
                        // The image click listener, hint and one-picture limit are set only when
                        // the saved record has at least one picture. With none, the picture view
                        // keeps whatever setup it already had.
                        if (picDataList != null && picDataList.size() > 0) {
                            for (Map pic : picDataList) {
                                pic.get("file_type").toString();
                                picUrls.add(pic.get("download_url").toString());
                            }
                            gvImgYyzz.setOnItemImgClickListener(new SelectOrReviewPicsView.OnItemImgClickListener() {
                                @Override
                                public void chooseImg() {
                                    //选择图片
                                    chooseImg_replace();
                                }

                                @Override
                                public void browseImg(int position, List<String> paths, List<Bitmap> bitmaps) {
                                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                    intent.putExtra("ID", position);
                                    intent.putExtra("imgPathList", (Serializable) paths);
                                    getActivity().startActivity(intent);
                                }
                            });
                            gvImgYyzz.setTextHint("上传营业执照(仅需上传一张)");
                            // Limits the business-license slot to a single picture, matching the
                            // hint text above.
                            gvImgYyzz.setDefaultMaxNum(1);
                            gvImgYyzz.loadImgs(picUrls);
                        }
                        mProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                mProgressDialog.dismiss();
                UIHelper.showError(strMsg, "查询企业认证信息失败");
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure. A missing ticket or user field
     * opens an exit dialog, while a missing type or name shows a toast. For example, an empty name
     * field gives a toast and never shows the progress dialog.
     */
    private void submit() {
        ticket = loginResp.getTicket();
        KJLoger.debug("当前登陆人票据为：" + ticket);
        if (TextUtils.isEmpty(ticket)) {
            exit("票据为空，点击确定退出应用");
            return;
        }
        userId = loginResp.getUser_id();
        saleUserName = loginResp.getUser_name();
        saleUserNum = loginResp.getAcc_nbr();
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(saleUserName)
                || TextUtils.isEmpty(saleUserNum)) {
            exit("用户信息为空，点击确定退出应用");
            return;
        }
        orgTypeName = mAuth_enterp_type.getText().toString();
        if (TextUtils.isEmpty(orgTypeName)) {
            ToastUtil.showToast("请选择组织类型");
            return;
        }
        eNameString = mAuth_enterp_name.getText().toString();
        if (TextUtils.isEmpty(eNameString)) {
            ToastUtil.showToast("请输入企业/组织名称");
            return;
        }
        // The dialog is shown before compression so it covers compression, upload and commit. The
        // early exit below dismisses it itself.
        mProgressDialog.show();
        // checkUploadImgs may return null or an empty list; both end the submission here.
        List<File> orgfiles = checkUploadImgs(gvImgYyzz);
        if (orgfiles == null || orgfiles.isEmpty()) {
            mProgressDialog.dismiss();
            ToastUtil.showToast(orgfiles == null ? "上传图片失败" : "请上传营业执照照片");
            return;
        }
        // "EAUT003" is the file_type written into every picture entry the upload returns.
        uploadAuthAttach(orgfiles, "EAUT003");
    }

    /**
     * Counts upload responses that arrived with a non-null body.
     */
    private int uploadMissionCount = 0;

    /**
     * With at least one file, it uploads them in one request and goes on to authInfoAdd on
     * success. With a null or empty list it passes control to doUploadNext using the same type.
     */
    private void uploadAuthAttach(final List<File> files, final String fileType) {
        if (files != null && files.size() > 0) {
            HttpApi.uploadFile(getActivity(), loginResp.getTicket(), "1", files, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    if (t != null) {
                        uploadMissionCount++;
                        BaseResp resp = BaseResp.analyzeResp(t, "图片上传");
                        JSONArray jsonArray = null;
                        if (resp != null && !TextUtils.isEmpty(resp.getData())) {
                            try {
                                // Renames every occurrence of the text "file_url" to
                                // "download_url", including any inside values. This lets the
                                // entries use the same key that the detail query reads for
                                // pictures.
                                jsonArray = new JSONArray(resp.getData().replaceAll("file_url", "download_url"));
                                KJLoger.debug(jsonArray.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Proceeds only when the server returned one entry per uploaded file. For
                        // example, one license file and one returned entry gives that map
                        // file_type EAUT003 before it is committed. A count mismatch or unparsable
                        // data leads to the failure branch.
                        if (jsonArray != null && jsonArray.length() == files.size()) {
                            List currUrlList = new Gson().fromJson(jsonArray.toString(), List.class);
                            for (int i = 0; i < currUrlList.size(); i++) {
                                Map url = (Map) currUrlList.get(i);
                                url.put("file_type", fileType);
                            }
                            // The new maps are appended after any URL strings already loaded by
                            // the detail query. Only currUrlList, not picUrls, is sent on.
                            picUrls.addAll(currUrlList);
                            authInfoAdd(currUrlList, files);
                        } else {
                            // The temporary PNGs are deleted, and any deletion error is ignored.
                            for (File file : files) {
                                try {
                                    FileUtil.deleteFile(file);
                                } catch (Exception e) {
                                }
                            }
                            mProgressDialog.dismiss();
                            ToastUtil.showToast("上传图片失败");
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    for (File file : files) {
                        try {
                            FileUtil.deleteFile(file);
                        } catch (Exception e) {
                        }
                    }
                    mProgressDialog.dismiss();
                    UIHelper.showError(strMsg, "上传图片失败");
                }
            });
        } else {
            doUploadNext(files, fileType);
        }
    }

    /**
     * Maps a file type to the next upload step. Only "EAUT002" leads on, by compressing the
     * license pictures and uploading them as "EAUT003". For any other type, including "EAUT003",
     * nothing happens.
     */
    private void doUploadNext(List<File> files, String fileType) {
        List<File> yyzzfiles = null;
        switch (fileType) {
            case "EAUT002":
                yyzzfiles = checkUploadImgs(gvImgYyzz);
                uploadAuthAttach(yyzzfiles, "EAUT003");
                break;
        }

    }

    /**
     * Serializes the given picture entries to a JSON array string and commits them with the name
     * and type captured in submit. A response code of "0000" counts as success and closes the
     * screen. Any other code shows the server's msg.
     */
    private void authInfoAdd(List picList, final List<File> files) {
        String jsonArray = new JSONArray(picList).toString();
        // The two empty strings before the name and the one after the type are passed through as
        // empty fields; orgTypeName holds the displayed type text, which is sent as is.
        HttpApi.commitAuthInfo(getActivity(), ticket, "1", "", "", eNameString, orgTypeName, "", jsonArray, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    // Dismissed before parsing, so the dialog is already gone if the JSON cannot
                    // be read.
                    mProgressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(t);
                        String code = obj.getString("code");
                        String msg = obj.getString("msg");
                        if (code.equals("0000")) {
                            ToastUtil.showToast("提交企业认证资料成功,请等待审核");
                            getActivity().finish();
                        } else {
                            ToastUtil.showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The temporary files are deleted after any non-null response, whether the
                    // commit succeeded, was rejected or could not be parsed.
                    for (File file : files) {
                        try {
                            FileUtil.deleteFile(file);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                for (File file : files) {
                    try {
                        FileUtil.deleteFile(file);
                    } catch (Exception e) {
                    }
                }
                mProgressDialog.dismiss();
                UIHelper.showError(strMsg, "提交企业认证资料失败");
            }
        });
    }


    /**
     * Writes each selected bitmap to a PNG under CACHE_PATH/temp, named after the text between the
     * path's last "/" and its last ".". For example, "/x/DCIM/a.b.jpg" becomes "temp/a.b.png".
     * Paths and bitmaps are read by the same index, so the two lists must stay aligned.
     */
    private List<File> checkUploadImgs(SelectOrReviewPicsView adapter) {
        List<String> paths = adapter.getPaths();
        List<Bitmap> bitmaps = adapter.getBitmaps();

        List<File> tempFils = new ArrayList<File>();
        for (int i = 0; i < paths.size(); i++) {
            try {
                String realPath = paths.get(i);
                //获取文件名称
                String tempName = realPath.substring(realPath.lastIndexOf("/") + 1, realPath.lastIndexOf("."));
                String tempPath = Constants.CACHE_PATH + "temp/" + tempName + ".png";
                try {
                    File file = new File(tempPath);
                    // Any stale file with the same name is removed first, and a failure to delete
                    // it is ignored.
                    FileUtil.deleteFile(file);
                } catch (Exception e) {
                }
                boolean toFile = ImgCompressUtil.bitmapToFile(bitmaps.get(i), tempPath);
                if (toFile) {
                    tempFils.add(new File(tempPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // All or nothing: if any picture failed, the files already written are deleted and null is
        // returned. An empty selection returns an empty list, which submit reports separately.
        if (tempFils.size() < paths.size()) {
            for (File file : tempFils) {
                try {
                    FileUtil.deleteFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tempFils = null;
        }

        return tempFils;
    }

    /**
     * Shows an exit dialog with the given title. Confirming it shuts down the whole application
     * through AppManager.
     */
    private void exit(String title) {
        ViewInject.create().getExitDialog(getActivity(), title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }

    /**
     * Popup position 0 takes a photo and 1 opens the album with a limit of one and the current
     * selection. Position 2 ("cancel") falls through and does nothing.
     */
    public void chooseImg_replace() {
        List<String> imgStrs = new ArrayList<String>();
        imgStrs.add("拍照");
        imgStrs.add("选择本地照片");
        imgStrs.add("取消");
        CustomPopWindow customPopWindow = new CustomPopWindow(getActivity(), imgStrs);
        customPopWindow.showPop(new CustomPopWindow.PopItemListener() {
            @Override
            public void getItemPoition(int position) {
                if (position == 0) {
                    photo();
                } else if (position == 1) {
                    Intent intent = new Intent(getActivity(), AblumActivity.class);
                    intent.putExtra("max_img", 1);
                    intent.putExtra("key_has_selected", (Serializable) gvImgYyzz.getPaths());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Names the photo with the current time in milliseconds plus ".jpg" under CACHE_PATH/camera,
     * then passes a file Uri as the camera's output target. Any exception is only printed, so no
     * camera opens.
     */
    public void photo() {
        try {
            String path = Constants.CACHE_PATH + "camera";
            File localFile = new File(path);
            // Creates the camera directory when it is missing. The return value is not checked.
            localFile.mkdirs();
            String tempName = System.currentTimeMillis() + ".jpg";
            File file = new File(path, tempName);
            Uri imageUri = Uri.fromFile(file);
            cameraPath = path + File.separator + tempName;
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            getActivity().startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the album's chosen path list posted under this tag and replaces the picture view's
     * contents with it.
     */
    @Subscriber(tag = "tag_select_image")
    private void updateSelectWithTag(List<String> list) {
        KJLoger.debug(AuthEnterpModActivity.class.getSimpleName() + ":" + list.toString());
        gvImgYyzz.refresh(list);
    }

    /**
     * The "tag_check_ok" event is handled exactly like an album selection.
     */
    @Subscriber(tag = "tag_check_ok")
    private void updateOkWithTag(List<String> list) {
        updateSelectWithTag(list);
    }

    /**
     * Keeps a decoded bitmap for each path in mDatas, in the same order, and shows one extra
     * trailing cell for adding a picture.
     */
    private class GridAdapter extends KJAdapter<String> {
        private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        public GridAdapter(AbsListView view) {
            // The base adapter gets an empty list, so the loop below adds no bitmaps when
            // constructed. Data arrives only through refresh or addPathIfNeedNotity.
            super(view, new ArrayList<String>(0), R.layout.item_choosed_img);
            for (String path : mDatas) {
                Bitmap bm = null;
                try {
                    bm = Bimp.revitionImageSize(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmaps.add(bm);
            }
        }

        /**
         * A null collection is treated as empty. Bitmaps are rebuilt in path order, and a failed
         * decode stores null so indexes stay aligned with mDatas.
         */
        @Override
        public void refresh(Collection<String> datas) {
            if (datas == null) {
                datas = new ArrayList<String>();
            }
            mDatas.clear();
            mDatas.addAll(datas);
            bitmaps.clear();
            for (String path : datas) {
                Bitmap bm = null;
                try {
                    bm = Bimp.revitionImageSize(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmaps.add(bm);
            }
            notifyDataSetChanged();
        }

        /**
         * A path already present is ignored, so duplicates never enter the list and no refresh is
         * triggered.
         */
        public void addPathIfNeedNotity(String path) {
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

        /**
         * One more than the number of paths, for the add-picture cell.
         */
        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        /**
         * Any exception from super.getItem, such as for the extra trailing position, is printed
         * and the method returns null. convert treats null as the add-picture cell.
         */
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
            KJLoger.debug("convert:" + item + "|" + position);
            ImageView imageView = helper.getView(R.id.item_grida_image);
            imageView.setVisibility(View.VISIBLE);
            // For the null item, the image is hidden when its position equals
            // ImageGridAdapter.MAX_IMG. Otherwise it shows the add-picture icon.
            if (item == null) {
                if (position == ImageGridAdapter.MAX_IMG) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_addpic_unfocused));
                }
            } else {
                imageView.setImageBitmap(bitmaps.get(position));
            }
        }

        /**
         * Returns the adapter's own list, not a copy.
         */
        public List<Bitmap> getBitmaps() {
            return bitmaps;
        }

        /**
         * Exposes the backing mDatas list directly, so changes made by callers affect the adapter.
         */
        public List<String> getPaths() {
            return (List) mDatas;
        }
    }

}
