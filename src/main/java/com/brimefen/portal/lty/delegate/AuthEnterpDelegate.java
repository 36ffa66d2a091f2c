/*
 * Drives an enterprise-verification form in which the user picks an organization type, types a
 * name and attaches one business-licence photo, which is then compressed, uploaded and committed
 * to the server. initWidget reads the auth state from the launching intent and the cached login
 * record. init then either leaves the form editable or, for states "10I" and "10A", fetches the
 * saved details, downloads their pictures through loadImgs and disables every input. Image
 * selection arrives through refresh (EventBus tag "tag_select_image") or addPathIfNeedNotity, both
 * of which keep mPaths and bitmaps index-aligned. Submission runs submit, checkUploadImgs,
 * uploadAuthAttach and authInfoAdd in order, and their failure branches dismiss the progress
 * dialog and re-enable the commit button.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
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
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AblumActivity;
import com.brimefen.portal.lty.ui.activity.AuthEnterpActivity;
import com.brimefen.portal.lty.ui.activity.AuthOrganizTypeActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.ImgCompressUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.util.image.Bimp;
import com.brimefen.portal.lty.view.CustomPopWindow;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AuthEnterpDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Passed to the album screen as the already-selected list; it is created empty and nothing in
     * this class adds to it.
     */
    private List<String> mNullPaths;
    /**
     * Local paths of the chosen images. bitmaps holds the decoded image for the same index, and
     * checkUploadImgs reads both by index, so the two lists must be replaced together.
     */
    private List<String> mPaths;

    private ProgressDialog mProgressDialog;
    private LinearLayout mAuth_enterp_ll;
    public TextView mAuth_enterp_type;
    private EditText mAuth_enterp_name;
    private ImageView mAuth_enterp_img;
    private Button mAuth_enterp_commit;
    private static final String[] orgType = new String[]{"企业", "个体工商户", "农业合作社", "政府事业单位", "其他组织"};

    /**
     * Request codes passed to startActivityForResult on the host activity, so the results are
     * delivered to that activity's onActivityResult rather than to this delegate.
     */
    public static final int REQUEST_CODE_ADDRESS = 257;
    public static final int REQUEST_CODE_TAKE_PICTURE = 258;
    public static final int REQUEST_CODE_AUTH_TYPE = 259;

    private String latitude;
    private String longitude;
    private String authState;
    private String userId;
    private String ticket;
    private LoginResp loginResp;
    private String saleUserName;
    private String saleUserNum;
    private String orgTypeName;
    private String eNameString;
    private String mTvUserId;
    /**
     * Collects picture entries: download URL strings when existing details are loaded, and
     * server-returned maps with file_type added after an upload.
     */
    private List picUrls = new ArrayList();
    private final String COMMIT_LADING_TEXT ="资料提交中...";
    private ProgressDialog loadDialog;
    private boolean admin;
    private KJBitmap kjBitmap;

    /**
     * Decoded previews parallel to mPaths. An entry can be null when Bimp fails to read the file,
     * which makes compression of that index fail.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Set by photo before the camera starts, because the capture intent writes to this file and
     * the result reaches the host activity without the path; it is public so code outside this
     * class can read it.
     */
    public String cameraPath;

    public AuthEnterpDelegate() {
        mPaths = new ArrayList<>();
        mNullPaths = new ArrayList<>();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_enterprise;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("企业认证");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mAuth_enterp_ll = get(R.id.auth_enterp_ll);
        mAuth_enterp_type = get(R.id.auth_enterp_type);
        mAuth_enterp_name = get(R.id.auth_enterp_name);
        mAuth_enterp_img = get(R.id.auth_enterp_img);
        mAuth_enterp_commit = get(R.id.auth_enterp_commit);

        setOnClickListener(this, R.id.tv_left,R.id.auth_enterp_commit, R.id.auth_enterp_type, R.id.auth_enterp_img);
        kjBitmap = new KJBitmap();
        // The extras must carry "authState", since init switches on it and a switch on a null
        // String throws.
        authState = getActivity().getIntent().getExtras().getString("authState");
        loginResp = UserInfoUtil.getInstance().getLoginResp();
        if (loginResp == null) {
            ToastUtil.showToast("用户信息为空");
            getActivity().finish();
        } else {

            ticket = loginResp.getTicket();
            // Both dialogs are created before init runs, because qryAuthEnterpriseDetail shows
            // loadDialog straight away.
            mProgressDialog = DialogUtil.newProgressDialog(getActivity(), COMMIT_LADING_TEXT, true);
            loadDialog = DialogUtil.newProgressDialog(getActivity(), "加载中...", true);

            mTvTitle.setText("企业资料认证");
            mTvRight.setVisibility(View.INVISIBLE);
            EditHelper.handleEditText(mAuth_enterp_name, ValidUtil.EditType.企业组织名称);
            // Paired with unregister in onDestroy. Registration only happens when login info
            // exists; the early finish path skips it.
            EventBus.getDefault().register(this);
            init();
        }
    }

    @Override
    public void init() {
        // For "10I" and "10A" the saved details are fetched and the form is locked; every other
        // state leaves an empty, editable form.
        switch (authState) {
            case "10I":
                qryAuthEnterpriseDetail();
                authingSetting();
                break;
            case "10A":
                qryAuthEnterpriseDetail();
                authingSetting();
                break;
            case "10W":
                break;
            case "10X":
                break;
            default:
                break;
        }
    }

    /**
     * Disables every input and the commit button so a record already in these states can only be
     * viewed.
     */
    private void authingSetting() {
        mAuth_enterp_ll.setEnabled(false);
        mAuth_enterp_type.setEnabled(false);
        mAuth_enterp_name.setEnabled(false);
        mAuth_enterp_img.setEnabled(false);
        mAuth_enterp_commit.setEnabled(false);
    }

    private void qryAuthEnterpriseDetail() {
        loadDialog.show();

        // The success handler dismisses loadDialog itself only when there are no pictures.
        // Otherwise it returns early and leaves loadImgs to dismiss it once the files are
        // available.
        HttpApi.qryAuthDetail(getActivity(), ticket, "1", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    BaseResp resp = BaseResp.analyzeResp(t, "查询企业认证信息");
                    if (resp != null) {
                        // Data is parsed into untyped maps, and the enterprise_aut_info entry must
                        // contain enterprise_name and enterprise_type_name, since toString is
                        // called on both.
                        Map respMap = BaseResp.analyzeData(resp.getData(), Map.class);
                        Map entAuthInfo = (Map) respMap.get("enterprise_aut_info");
                        mAuth_enterp_name.setText(entAuthInfo.get("enterprise_name").toString());
                        String entOrgTypeName = entAuthInfo.get("enterprise_type_name").toString();
                        mAuth_enterp_type.setText(entOrgTypeName);
                        List<Map> picDataList = (List<Map>) entAuthInfo.get("pic_data_list");
                        if (picDataList != null && picDataList.size() > 0) {
                            for (Map pic : picDataList) {
                                String fileType = pic.get("file_type").toString();
                                picUrls.add(pic.get("download_url").toString());
                            }
                            loadImgs(picUrls);
                            return;
                        }

                    }
                }
                loadDialog.dismiss();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                loadDialog.dismiss();
                UIHelper.showError(strMsg, "查询企业认证信息失败");
            }
        });
    }

    /**
     * 提交资料，需要先验证三个基础信息是否为空，提示用户选择数据不全问题。
     */
    private void submit() {

        // Each check stops before any network call. A missing ticket or missing user fields end
        // the whole app through exit, while missing form input only shows a toast.
        if (TextUtils.isEmpty(ticket)) {
            exit("票据为空，点击确定退出应用");
            return;
        }

        userId = loginResp.getUser_id();
        saleUserName = loginResp.getUser_name();
        saleUserNum = loginResp.getAcc_nbr();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(saleUserName) || TextUtils.isEmpty(saleUserNum)) {
            exit("用户信息为空，点击确定退出应用");
            return;
        }

        // This holds the displayed label. typeToCode converts it to a code only when committing.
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
        // mPaths is the only image source. A record loaded for viewing fills it through refresh
        // too, but in those states the button stays disabled.
        if (mPaths.size() < 1) {
            ToastUtil.showToast("请上传营业执照照片");
            return;
        }

        // The button stays unclickable until a failure path turns it back on or the activity
        // finishes, which blocks duplicate submissions.
        mAuth_enterp_commit.setClickable(false);
        mProgressDialog.show();
        // 上传营业执照照片
        List<File> orgfiles = checkUploadImgs();
        // A null result, meaning some image failed to compress, takes uploadAuthAttach's else
        // branch, which retries compression once through doUploadNext.
        uploadAuthAttach(orgfiles, "EAUT003");
    }

    private void uploadAuthAttach(final List<File> files, final String fileType) {

        // A null or empty list skips the upload and goes to doUploadNext; a non-empty list is sent
        // in one request.
        if (files != null && files.size() > 0) {
            HttpApi.uploadFile(getActivity(), ticket, "1", files, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    if (t != null) {
                        BaseResp baseResp = BaseResp.analyzeResp(t, "图片上传");
                        JSONArray jsonArray = null;
                        if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                            try {
                                // Renames the key in the raw text so the committed entries use the
                                // same download_url key the detail query reads. For example,
                                // [{"file_url":"a/b.png"}] becomes [{"download_url":"a/b.png"}].
                                jsonArray = new JSONArray(baseResp.getData().replaceAll("file_url", "download_url"));
                                KJLoger.debug(jsonArray.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a response with exactly one entry per uploaded file is accepted.
                        // For example, one file and an empty array falls to the else branch, which
                        // deletes the temp files and re-enables commit.
                        if (jsonArray != null && jsonArray.length() == files.size()) {
                            Gson gson = new Gson();
                            List currUrlList = gson.fromJson(jsonArray.toString(), List.class);

                            for (int i = 0; i < currUrlList.size(); i++) {
                                Map url = (Map) currUrlList.get(i);
                                // Each returned map is tagged with the category passed in,
                                // "EAUT003" for the licence photo, before it is committed.
                                url.put("file_type", fileType);
                            }

                            picUrls.addAll(currUrlList);
                            // The temp files are handed on so authInfoAdd can delete them after
                            // the commit responds.
                            authInfoAdd(currUrlList, files);
                        } else {
                            for (File file : files) {
                                try {
                                    FileUtil.deleteFile(file);
                                } catch (Exception e) {
                                }
                            }

                            mProgressDialog.dismiss();
                            mAuth_enterp_commit.setClickable(true);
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
                    mAuth_enterp_commit.setClickable(true);
                    UIHelper.showError(strMsg, "上传图片失败");
                }
            });
        } else {
            doUploadNext(files, fileType);
        }

    }

    /**
     * Second attempt: recompresses the current selection. If that still yields no files, it gives
     * up with a toast instead of calling uploadAuthAttach again, so a null result cannot cycle
     * between the two methods.
     */
    private void doUploadNext(List<File> files, String fileType) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        List<File> yyzzfiles = checkUploadImgs();
        if (yyzzfiles == null || yyzzfiles.isEmpty()) {
            mProgressDialog.dismiss();
            mAuth_enterp_commit.setClickable(true);
            ToastUtil.showToast("上传图片失败");
            return;
        }
        uploadAuthAttach(yyzzfiles, "EAUT003");
    }

    private void authInfoAdd(List picList, List<File> files) {

        // picList holds the maps from the upload response; serialized as a JSON array, it becomes
        // the picture argument of commitAuthInfo.
        String jsonString = new JSONArray(picList).toString();
        // The form label is converted with typeToCode only here, and the empty-string arguments
        // are sent unchanged.
        HttpApi.commitAuthInfo(getActivity(), ticket, "1",
                "", "", eNameString, typeToCode(orgTypeName), "",
                jsonString, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        if (t != null) {
                            KJLoger.debug("onSuccess:" + t);
                            try {
                                JSONObject obj = new JSONObject(t);
                                String code = obj.getString("code");
                                String msg = obj.getString("msg");
                                // Only "0000" counts as success. Any other code shows the server's
                                // msg and re-enables commit.
                                if (code.equals("0000")) {
                                    ToastUtil.showToast("提交企业认证资料成功,请等待审核");

                                    String enterpAutState = UserInfoUtil.getInstance().getLoginResp().getEnterprise_aut_state();
                                    // The in-memory login record is moved to "10I" unless it
                                    // already reads "10A", so it reflects the submission without a
                                    // new login.
                                    if (!"10A".equals(enterpAutState)) {
                                        UserInfoUtil.getInstance().getLoginResp().setEnterprise_aut_state("10I");
                                    }

                                    getActivity().finish();
                                } else {
                                    mProgressDialog.dismiss();
                                    mAuth_enterp_commit.setClickable(true);
                                    ToastUtil.showToast(msg);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgressDialog.dismiss();
                                mAuth_enterp_commit.setClickable(true);
                            }

                            // Runs after success, rejection and parse errors alike, so the
                            // compressed temp copies are removed whatever code the server
                            // returned.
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
                        KJLoger.debug("onFailure:" + strMsg);
                        for (File file : files) {
                            try {
                                FileUtil.deleteFile(file);
                            } catch (Exception e) {
                            }
                        }

                        mProgressDialog.dismiss();
                        mAuth_enterp_commit.setClickable(true);
                        ToastUtil.showToast("提交企业认证资料失败");
                    }
                });
    }

    /**
     * Writes each selected image as a PNG under CACHE_PATH/temp, named after the source file
     * without its extension; for example, ".../camera/abc.jpg" becomes CACHE_PATH +
     * "temp/abc.png". It returns null unless every path produced a file, and deletes the partial
     * set first.
     */
    private List<File> checkUploadImgs() {
        List<File> tempFils = new ArrayList<File>();

        for (int i = 0; i < mPaths.size(); i++) {
            try {
                String realPath = mPaths.get(i);
                // A path with no "." after its last "/" makes substring throw. The catch below
                // then skips that image, which later turns the whole result null.
                String tempName = realPath.substring(realPath.lastIndexOf("/") + 1, realPath.lastIndexOf("."));
                String tempPath = Constants.CACHE_PATH + "temp/" + tempName + ".png";
                // Clears any earlier copy with the same name before writing.
                try {
                    File file = new File(tempPath);
                    FileUtil.deleteFile(file);
                } catch (Exception e) {
                }

                // Reads bitmaps.get(i), relying on bitmaps matching mPaths index for index.
                boolean toFile = ImgCompressUtil.bitmapToFile(bitmaps.get(i), tempPath);
                if (toFile) {
                    tempFils.add(new File(tempPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tempFils.size() < mPaths.size()) {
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

    private void exit(String exitStr) {
        // The confirm button exits the whole application through AppManager, not only this screen.
        ViewInject.create().getExitDialog(getActivity(), exitStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }

    private void chooseImg() {
        List<String> imgStrs = new ArrayList<>();
        imgStrs.add("拍照");
        imgStrs.add("选择本地照片");
        imgStrs.add("取消");
        CustomPopWindow customPopWindow = new CustomPopWindow(getActivity(), imgStrs);
        customPopWindow.showPop(new CustomPopWindow.PopItemListener() {
            @Override
            public void getItemPoition(int position) {
                // Position 0 opens the camera and position 1 opens the album limited to one image;
                // position 2 (cancel) does nothing.
                if (position == 0) {
                    photo();
                } else if (position == 1) {
                    Intent intent = new Intent(getActivity(), AblumActivity.class);
                    intent.putExtra("max_img", 1);
                    intent.putExtra("key_has_selected", (Serializable) mNullPaths);
                    getActivity().startActivity(intent);
                }
            }

        });
    }

    public void photo() {
        try {
            String path = Constants.CACHE_PATH + "camera";
            File fileDir = new File(path);
            fileDir.mkdirs();
            // The current milliseconds give each capture its own file name in CACHE_PATH/camera.
            String tempName = System.currentTimeMillis() + ".jpg";
            File outimage = new File(path, tempName);
            Uri imageUri = Uri.fromFile(outimage);
            cameraPath = path + File.separator + tempName;
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            getActivity().startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole selection. Null is treated as empty, which clears the preview back to the
     * camera placeholder.
     */
    public void refresh(Collection<String> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        mPaths.clear();
        mPaths.addAll(datas);
        bitmaps.clear();

        for (String path : datas) {
            Bitmap bm = null;
            try {
                bm = Bimp.revitionImageSize(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed decode still adds null, keeping bitmaps the same length as mPaths.
            bitmaps.add(bm);
        }

        refershDisplay();
    }

    /**
     * Invoked by EventBus for events posted under this tag while this object is registered.
     */
    @Subscriber(tag = "tag_select_image")
    private void updateSelectWithTag(List<String> list) {
        KJLoger.debug(AuthEnterpActivity.class.getSimpleName() + ":" + list.toString());
        refresh(list);
    }

    /**
     * Replaces the selection with this single path, but only when the path is not already held.
     * Passing the same path again does nothing, so no redundant decode occurs.
     */
    public void addPathIfNeedNotity(String path) {
        if (!mPaths.contains(path)) {
            mPaths.clear();
            mPaths.add(path);
            bitmaps.clear();
            Bitmap bm = null;
            try {
                bm = Bimp.revitionImageSize(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmaps.add(bm);
            refershDisplay();
        }
    }

    /**
     * Only exactly one bitmap is drawn; zero or several show the camera background. If the single
     * entry is null, setImageBitmap receives null.
     */
    private void refershDisplay() {
        if (bitmaps.size() == 1) {
            mAuth_enterp_img.setImageBitmap(bitmaps.get(0));
        } else {
            mAuth_enterp_img.setBackgroundResource(R.drawable.auth_camera);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_enterp_type:
                Intent intent = new Intent(getActivity(), AuthOrganizTypeActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_CODE_AUTH_TYPE);
                break;
            case R.id.auth_enterp_img:
                chooseImg();
                break;
            case R.id.auth_enterp_commit:
                if (!admin) {
                    submit();
                }
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
        }
    }

    /**
     * Resolves each URL to a local file in DOWN_FILE_PATH by its last segment. Files already
     * present count immediately; others are downloaded from BASE_DOWN_URL + url, and refresh runs
     * once the count reaches the URL total. For example, with two URLs and one cached, the cached
     * file counts 1 and the download's success makes 2, which triggers refresh.
     */
    public void loadImgs(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        final List<String> paths = new ArrayList<>();
        final int size = urls.size();
        for (int i = 0; i < size; i++) {
            String url = urls.get(i);
            final String path = Constants.DOWN_FILE_PATH + File.separator + url.substring(url.lastIndexOf("/") + 1);
            File file = new File(path);
            if (file.exists()) {
                paths.add(path);
                // When every file is already on disk, the loop refreshes and dismisses the dialog
                // itself; this break can only be reached on the last iteration.
                if (paths.size() == size) {
                    refresh(paths);
                    loadDialog.dismiss();
                    break;
                }
            } else {
                kjBitmap.saveImage(getActivity(), Constants.BASE_DOWN_URL + url, path, false, new HttpCallBack() {
                    @Override
                    public void onSuccess(byte[] t) {
                        super.onSuccess(t);
                        File file = new File(path);
                        // A missing or empty file after a reported success is deleted and not
                        // counted, so the refresh for the full set does not run.
                        if (file.exists() && file.length() > 0) {
                            paths.add(path);
                            if (paths.size() == size) {
                                refresh(paths);
                            }
                            // Dismisses the dialog after any single successful download, even
                            // while others are still pending.
                            loadDialog.dismiss();
                        } else {
                            FileUtil.deleteFile(file);
                            ToastUtil.showToast("图片加载失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        UIHelper.showError(strMsg, "图片加载失败");
                        loadDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Maps the displayed type label to the server code sent by authInfoAdd; for example, "个体工商户"
     * gives "0702". Labels with no matching case return an empty string.
     */
    private String typeToCode(String orgTypeName) {
        String typeCode = "";
        switch (orgTypeName) {
            case "企业":
                typeCode = "0701";
                break;
            case "个体工商户":
                typeCode = "0702";
                break;
            case "农村合作社":
                typeCode = "0703";
                break;
            case "政府事业单位":
                typeCode = "0704";
                break;
            case "其他组织":
                typeCode = "0705";
                break;
        }
        return typeCode;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initWidget.
        EventBus.getDefault().unregister(this);
    }
}
