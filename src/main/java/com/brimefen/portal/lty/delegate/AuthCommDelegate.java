/*
 * Runs a screen where a user enters a real name and an ID-card number, attaches front and back
 * ID-card photos, and submits them for personal or group verification; AuthCommActivity.isPerson
 * selects which. initWidget binds the views, reads the login ticket and the authState extra,
 * registers with EventBus and calls init, which loads the earlier submission and locks the form
 * for states "10I" and "10A". onClick sets icClickPoition to the card side before a photo is
 * chosen, and refresh uses it to show the image and store its path as that view's tag. submit
 * checks the input, compresses the two tagged images and uploads them, then authInfoAdd commits
 * the form with the returned picture list. The compressed files are deleted once a call fails or
 * its non-null response is handled.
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

import com.google.gson.Gson;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AblumActivity;
import com.brimefen.portal.lty.ui.activity.AuthCommActivity;
import com.brimefen.portal.lty.ui.activity.AuthMainActivity;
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

/**
 * 个人/集团认证
 */
public class AuthCommDelegate extends BaseDelegate implements View.OnClickListener {

    public static final int REQUEST_CODE_ADDRESS = 257;
    /**
     * Request code for the camera intent. The intent is started from the activity, so its result
     * goes to the activity's onActivityResult and not to this class.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 258;

    private EditText mAuth_name;
    private EditText mAuth_idcard;
    private ImageView mAuth_idcard_f;
    private ImageView mAuth_idcard_r;
    private EditText mAuth_desc;
    private Button mAuth_commit;
    public LinearLayout mAuth_person_pro;

    private LoginResp loginResp;
    private String ticket;
    private final String COMMIT_LADING_TEXT = "资料提交中...";
    private ProgressDialog progressDialog;
    private ProgressDialog loadDialog;
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Front path then back path for the current submission; submit rebuilds it before
     * checkUploadImgs reads it.
     */
    private List<String> mPaths = new ArrayList<>();
    /**
     * Sent to the album screen as its list of already selected images.
     */
    private List<String> mNullPaths = new ArrayList<>();
    private String authState;

    private String realName;
    private String uCardId;
    private String userId;
    private String saleUserName;
    private String saleUserNum;
    //默认:点击的IC卡为0(正面),1(反面)
    private int icClickPoition = -1;
    /**
     * Downloads earlier uploaded images in loadImgs.
     */
    private KJBitmap kjBitmap;
    /**
     * Set by photo to the file the camera is told to write into; it is public and is not read in
     * this class.
     */
    public String cameraPath;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_person;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
        mAuth_name = (EditText) get(R.id.auth_name);
        mAuth_idcard = (EditText) get(R.id.auth_idcard);
        mAuth_idcard_f = (ImageView) get(R.id.auth_idcard_f);
        mAuth_idcard_r = (ImageView) get(R.id.auth_idcard_r);
        mAuth_desc = (EditText) get(R.id.auth_desc);
        mAuth_commit = (Button) get(R.id.auth_commit);
        mAuth_person_pro = (LinearLayout) get(R.id.auth_person_pro);

        setOnClickListener(this, R.id.tv_left, R.id.auth_commit, R.id.auth_idcard_f, R.id.auth_idcard_r);
        // progressDialog covers a submission, and loadDialog covers loading an earlier submission.
        progressDialog = DialogUtil.newProgressDialog(getActivity(), COMMIT_LADING_TEXT, true);
        loadDialog = DialogUtil.newProgressDialog(getActivity(), "加载中...", true);
        // A stored login response is required here; loginResp and ticket are read once and reused
        // by every request in this class.
        loginResp = UserInfoUtil.getInstance().getLoginResp();
        ticket = loginResp.getTicket();
        // The launching intent must carry extras with this key, because init switches on the value
        // and a switch on a null String throws NullPointerException.
        authState = getActivity().getIntent().getExtras().getString("authState");
        kjBitmap = new KJBitmap();
        // Registration lets updateSelectWithTag receive album selections; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // init runs last because it needs the dialogs, the ticket and authState set above.
        init();
    }

    @Override
    public void init() {
        // "10I" and "10A" both load the saved data and lock the form; "10W", "10X" and any other
        // state leave an empty, editable form.
        switch (authState) {
            case "10I":
                qryAuthPersonalDetail();
                authingSetting();
                break;
            case "10A":
                qryAuthPersonalDetail();
                authingSetting();
                break;
            case "10W":
            case "10X":
                break;
            default:
                break;
        }
    }

    /**
     * 认证中资料不可编辑
     */
    private void authingSetting() {
        // Disabled views do not dispatch clicks, so the photo pickers and submit cannot be
        // reached.
        mAuth_name.setEnabled(false);
        mAuth_idcard.setEnabled(false);
        mAuth_idcard_f.setEnabled(false);
        mAuth_idcard_r.setEnabled(false);
        mAuth_desc.setEnabled(false);
        mAuth_commit.setEnabled(false);
    }

    /**
     * 请求查询认证信息
     */
    public void qryAuthPersonalDetail() {
        // "0" means personal and "2" means group; authInfoAdd uses the same mapping.
        String auth_user_class = "";
        if (AuthCommActivity.isPerson) {
            auth_user_class = "0";
        } else {
            auth_user_class = "2";
        }
        HttpApi.qryAuthDetail(getActivity(), ticket, auth_user_class, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                // This dialog is dismissed in onFailure or inside loadImgs once images are in
                // place.
                loadDialog.show();
            }

            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    BaseResp resp = BaseResp.analyzeResp(t, "查询个人认证信息");
                    if (resp != null) {
                        String data = resp.getData();
                        // Parsed as a raw Map, so nested objects arrive as maps and arrays as
                        // lists, which the casts below depend on.
                        Map dataMap = BaseResp.analyzeData(data, Map.class);
                        Map dataMap1;
                        // The flag picks which object in the response holds the data,
                        // "user_aut_info" or "export_aut_info".
                        if (AuthCommActivity.isPerson) {
                            dataMap1 = (Map) dataMap.get("user_aut_info");
                        } else {
                            dataMap1 = (Map) dataMap.get("export_aut_info");
                            // The comment field is shown only for group verification, and a
                            // missing value becomes empty text.
                            mAuth_desc.setText(dataMap1.get("comment") == null ? "" : dataMap1.get("comment").toString());
                        }
                        // user_name and id_card must be present, since toString on a missing value
                        // throws NullPointerException.
                        mAuth_name.setText(dataMap1.get("user_name").toString());
                        mAuth_idcard.setText(dataMap1.get("id_card").toString());
                        // Each picture entry gives one download_url. The URLs keep the response
                        // order, and loadImgs uses that order to decide front (first) and back
                        // (second).
                        List<Map> downUrls = (List<Map>) dataMap1.get("pic_data_list");
                        List<String> dUrls = new ArrayList<>();
                        if (downUrls != null && downUrls.size() > 0) {
                            for (Map d : downUrls) {
                                String dUrl = d.get("download_url").toString();
                                dUrls.add(dUrl);
                            }
                            loadImgs(dUrls);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "查询认证信息失败");
                loadDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /*******************************************************************************/

    private void submit() {
        // Checks run in order: a missing ticket or missing user data opens the exit dialog, and a
        // problem with the form input only shows a toast and returns.
        KJLoger.debug("当前登陆人票据为空：" + TextUtils.isEmpty(ticket));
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
        realName = mAuth_name.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast("请输入真实姓名");
            return;
        }
        uCardId = mAuth_idcard.getText().toString();
        if (TextUtils.isEmpty(uCardId)) {
            ToastUtil.showToast("请输入身份证号码");
            return;
        }
        if (!ValidUtil.isValidIDCard(uCardId)) {
            ToastUtil.showToast("您输入的身份证号码不合法");
            return;
        }
        // refresh sets a tag only after a photo is picked, so a null tag means that side has no
        // photo yet.
        if (mAuth_idcard_f.getTag() == null || mAuth_idcard_r.getTag() == null) {
            ToastUtil.showToast("请上传身份证正反两面照片");
            return;
        }
        // Cleared first so mPaths holds exactly two entries, front at index 0 and back at index 1.
        mPaths.clear();
        mPaths.add((String) mAuth_idcard_f.getTag()); //正面
        mPaths.add((String) mAuth_idcard_r.getTag()); //反面
        progressDialog.show();
        final List<File> files = checkUploadImgs();
        if (files != null) {
            // Blocks a second submit while the upload runs; clickability comes back on failure or
            // on any non-null response.
            mAuth_commit.setClickable(false);
            HttpApi.uploadFile(getActivity(), ticket, "1", files, new HttpCallBack() {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    for (File file : files) {
                        try {
                            FileUtil.deleteFile(file);
                        } catch (Exception e) {
                        }
                    }
                    progressDialog.dismiss();
                    UIHelper.showError(strMsg, "上传图片失败");
                    mAuth_commit.setClickable(true);
                }

                @Override
                public void onSuccess(String t) {
                    if (t != null) {
                        mAuth_commit.setClickable(true);
                        BaseResp resp = BaseResp.analyzeResp(t, "图片上传");
                        JSONArray jsonArray = null;
                        if (resp != null) {
                            if (!TextUtils.isEmpty(resp.getData())) {
                                try {
                                    // A plain text replace on the whole response, so every
                                    // "file_url" key is renamed to "download_url", including any
                                    // matching text inside values.
                                    jsonArray = new JSONArray(resp.getData().replaceAll("file_url", "download_url"));
                                    KJLoger.debug(jsonArray.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // There must be one returned entry per uploaded file (for example, 2 files
                        // need 2 entries); otherwise the files are deleted and the upload counts
                        // as failed.
                        if (jsonArray == null || jsonArray.length() != files.size()) {
                            for (File file : files) {
                                try {
                                    FileUtil.deleteFile(file);
                                } catch (Exception e) {
                                }
                            }
                            progressDialog.dismiss();
                            ToastUtil.showToast("上传图片失败");
                            return;
                        }
                        // Gson turns each entry into a map, and each map gets the file_type
                        // "UAUT001" before the commit.
                        List picList = new Gson().fromJson(jsonArray.toString(), List.class);
                        for (int i = 0; i < picList.size(); i++) {
                            Map map = (Map) picList.get(i);
                            map.put("file_type", "UAUT001");
                        }
                        // The files are passed on so authInfoAdd can delete them when the commit
                        // call ends.
                        authInfoAdd(picList, files);
                    }
                }
            });
        }
    }

    /**
     * Sends the name, ID number, description and uploaded picture list as one verification
     * request, then reports the result, updates the cached group state on success and deletes the
     * compressed files.
     */
    private void authInfoAdd(List picList, final List<File> files) {
        String auth_user_class = "";
        if (AuthCommActivity.isPerson) {
            auth_user_class = "0";
        } else {
            auth_user_class = "2";
        }
        String desc = "";
        // A description is sent only for group verification.
        if (!AuthCommActivity.isPerson) {
            desc = mAuth_desc.getText().toString();
        } else {
            desc = "";
        }
        String piclistStr = new JSONArray(picList).toString();
        // Final copy so the callback can read the class after the request returns.
        final String authUserClass = auth_user_class;
        HttpApi.commitAuthInfo(getActivity(), ticket, auth_user_class, realName, uCardId, "", "", desc, piclistStr, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    progressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(t);
                        // getString throws if code or msg is missing. The catch below only logs
                        // it, and the files are still deleted after it.
                        String code = obj.getString("code");
                        String msg = obj.getString("msg");
                        // Only "0000" counts as success; any other code shows the server's message
                        // and leaves the screen open.
                        if (code.equals("0000")) {
                            ToastUtil.showToast("提交认证资料成功,请等待审核");
                            // For group verification, unless the cached export state is already
                            // "10A", the cached login response is set to "10I" so later reads of
                            // it see the submission as pending.
                            if ("2".equals(authUserClass) && !"10A".equals(UserInfoUtil.getInstance().getLoginResp().getExport_aut_state())) {
                                //提交集团认证资料成功,修改单位状态为10I(认证中)
                                UserInfoUtil.getInstance().getLoginResp().setExport_aut_state("10I");
                            }
                            getActivity().finish();
                        } else {
                            ToastUtil.showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached both on success and on a rejected code, so the compressed copies
                    // never outlive a completed commit response.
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
                progressDialog.dismiss();
                UIHelper.showError(strMsg, "提交个人认证资料失败");
            }
        });
    }

    /*******************************************************************************/

    private void chooseImg() {
        // The popup index matches this list: 0 opens the camera, 1 opens the album, and 2 (cancel)
        // does nothing.
        List<String> imgStr = new ArrayList<>();
        imgStr.add("拍照");
        imgStr.add("选择本地照片");
        imgStr.add("取消");
        CustomPopWindow customPopWindow = new CustomPopWindow(getActivity(), imgStr);
        customPopWindow.showPop(new CustomPopWindow.PopItemListener() {
            @Override
            public void getItemPoition(int position) {
                if (position == 0) {
                    photo();
                } else if (position == 1) {
                    Intent intent = new Intent(getActivity(), AblumActivity.class);
                    // Limits the album to a single picture.
                    intent.putExtra("max_img", 1);
                    intent.putExtra("key_has_selected", (Serializable) mNullPaths);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * 拍照获取图片
     */
    public void photo() {
        try {
            // 保存的路径
            String saveDir = Constants.CACHE_PATH + "camera";
            // 创建文件夹
            new File(saveDir).mkdirs();
            String saveName;// 保存的确切位置
            // A millisecond timestamp name gives each capture its own file.
            saveName = System.currentTimeMillis() + ".jpg";
            File protraitFile = new File(saveDir, saveName);
            Uri imageUri = Uri.fromFile(protraitFile);
            cameraPath = saveDir + File.separator + saveName;
            // 跳转到调用系统相机
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Started from the activity, so the capture result is handled there and not in this
            // class.
            getActivity().startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            // Any failure only logs, and the camera does not open.
            e.printStackTrace();
        }
    }

    /**
     * Receives the album selection posted with this tag. Only the first path is used, and it goes
     * to the side held in icClickPoition.
     */
    @Subscriber(tag = "tag_select_image")
    private void updateSelectWithTag(List<String> images) {
        KJLoger.debug(AuthMainActivity.class.getSimpleName() + ":" + images.toString());
        String path = null;
        try {
            // An empty list throws here; the exception is caught, path stays null and nothing
            // changes.
            path = images.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(path)) refresh(path);
    }

    @Override
    public void onClick(View v) {
        // The card side is recorded before the picker opens, because the image arrives later
        // through refresh, which reads icClickPoition.
        switch (v.getId()) {
            case R.id.auth_idcard_f: //身份证正面
                icClickPoition = 0;
                chooseImg();
                break;
            case R.id.auth_idcard_r: //身份证反面
                icClickPoition = 1;
                chooseImg();
                break;
            case R.id.auth_commit:
                submit();
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
        }
    }

    /*****************************************************************************/

    private void updateImageViews(List<String> datas) {
        // The i-th path goes to side i (the first to the front, the second to the back), and any
        // paths beyond two are ignored. icClickPoition is left at the last index used, for example
        // 1 after two paths.
        if (datas == null || datas.isEmpty())
            return;

        for (int i = 0; i < Math.min(datas.size(), 2); i++) {
            icClickPoition = i;
            refresh(datas.get(i));
        }
    }

    /**
     * Decodes a resized bitmap and puts it in the view for the current side, storing the path as
     * the tag that submit reads. If decoding throws IOException, the view gets a null bitmap but
     * the tag is still set. With icClickPoition at -1, nothing is updated.
     */
    public void refresh(String path) {
        Bitmap bm = null;
        try {
            bm = Bimp.revitionImageSize(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (icClickPoition == 0) {
            mAuth_idcard_f.setImageBitmap(bm);
            mAuth_idcard_f.setTag(path);
        } else if (icClickPoition == 1) {
            mAuth_idcard_r.setImageBitmap(bm);
            mAuth_idcard_r.setTag(path);
        }
    }

    /**
     * Does the same as refresh: it puts the image and tags it on the side held in icClickPoition.
     */
    public void addPathIfNeedNotity(String path) {
        Bitmap bm = null;
        try {
            bm = Bimp.revitionImageSize(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (icClickPoition == 0) { //点击了身份证正面
            mAuth_idcard_f.setImageBitmap(bm);
            mAuth_idcard_f.setTag(path);
        } else if (icClickPoition == 1) { //点击了身份证反面
            mAuth_idcard_r.setImageBitmap(bm);
            mAuth_idcard_r.setTag(path);
        }
    }

    /**
     * 压缩待上传的图片，数量不足时删除并返回null
     */
    private List<File> checkUploadImgs() {
        // Compresses each path in mPaths through ImgCompressUtil in order, so the result keeps the
        // front at index 0 and the back at index 1.
        List<File> tempFils = new ArrayList<>();
        for (int i = 0; i < mPaths.size(); i++) {
            tempFils.add(ImgCompressUtil.getSmallImageFile(mPaths.get(i)));
        }
        if (tempFils.size() < mPaths.size()) {
            for (File file : tempFils) {
                try {
                    FileUtil.deleteFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        return tempFils;
    }

    /**************************** 下载加载图片 ************************************/

    public void loadImgs(final List<String> urls) {
        // Each image is stored under DOWN_FILE_PATH with the last URL segment as its name; for
        // "a/b/c.jpg", lastIndexOf gives 3 and the name is "c.jpg". Files already on disk are
        // reused, and the others are downloaded from BASE_DOWN_URL plus the URL.
        if (urls == null || urls.isEmpty()) return;
        final int size = urls.size();
        final List<String> paths = new ArrayList<>();
        // orderedPaths keeps the URL order for display, while paths only counts the images that
        // are available so far.
        final List<String> orderedPaths = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String url = urls.get(i);
            int index = url.lastIndexOf("/");
            String fileName = url.substring(index + 1);
            final String path = Constants.DOWN_FILE_PATH + File.separator + fileName;
            orderedPaths.add(path);
            File file = new File(path);
            if (file.exists()) {
                paths.add(path);
                // When every image is already on disk, the views are filled right away and the
                // loop stops.
                if (paths.size() == size) {
                    updateImageViews(orderedPaths);
                    loadDialog.dismiss();
                    return;
                }
            } else {
                kjBitmap.saveImage(getActivity(), Constants.BASE_DOWN_URL + url, path, false, new HttpCallBack() {
                    @Override
                    public void onSuccess(byte[] t) {
                        super.onSuccess(t);
                        File file = new File(path);
                        // An empty or missing file counts as a failed download: it is deleted and
                        // a toast is shown.
                        if (file.exists() && file.length() > 0) {
                            paths.add(path);
                            // The image views are updated only after every image is available,
                            // in the order of the URLs and not of the downloads.
                            if (paths.size() == size) {
                                updateImageViews(orderedPaths);
                            }
                            // Dismissed after each successful download, not only the last one.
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

    /*********************** 退出应用 ************************/

    private void exit(String str) {
        // Shows a dialog with the given message; confirming it exits the whole application through
        // AppManager.
        ViewInject.create().getExitDialog(getActivity(), str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initWidget so the bus no longer holds this delegate.
        EventBus.getDefault().unregister(this);
    }

}
