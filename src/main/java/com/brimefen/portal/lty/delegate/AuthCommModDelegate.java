/*
 * Drives a screen that edits an existing personal or merchant identity verification: it loads the
 * saved record, lets the user replace the two ID photos, and resubmits everything.
 * qryAuthPersonalDetail fills the name, ID number, description and photo view from the server
 * reply, and AuthCommModActivity.isPerson picks the record key and type code that each request
 * uses. Submitting runs a chain: submit checks the fields, checkUploadImgs writes the view's
 * bitmaps to cache files, HttpApi.uploadFile sends them, and authInfoAdd posts the returned file
 * list with the form fields. The callbacks that end this chain delete the cache files. Photo picks
 * from the album return through EventBus tags, registered in initWidget and removed in onDestroy.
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
import com.brimefen.portal.lty.ui.activity.AuthCommModActivity;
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
 * 个人/集团商户认证修改页面
 */
public class AuthCommModDelegate extends BaseDelegate implements View.OnClickListener {

    public static final int REQUEST_CODE_ADDRESS = 0x0101;
    /**
     * Passed with the camera intent in photo(), so a returned result can be matched to that
     * capture.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x0102;

    /**
     * Read once in initWidget; if it is null the activity finishes before any other setup, so the
     * later methods assume it is set.
     */
    private LoginResp loginResp;
    //姓名、身份证号码、描述编辑框
    public EditText mAuth_cmod_name, mAuth_cmod_idcard, mAuth_cmod__desc;
    //选择图片的控件
    public SelectOrReviewPicsView mPicsView;
    public LinearLayout mAuth_cmod_pro;
    public Button mAuth_cmod_commit;
    /**
     * Set by photo() just before the camera starts, to the full path the camera is told to write
     * to.
     */
    public String cameraPath;

    /**
     * ticket is set in initWidget. The others are filled by submit and read later by authInfoAdd
     * from the upload callback, so realName and uCardId hold the form text as it was when commit
     * was pressed.
     */
    private String ticket, userId, saleUserName, saleUserNum, realName, uCardId;
    private String latitude, longitude;
    private String mmAuth_cmod_idcard;
    private SelectParamFragment selectParamFragment;

    private boolean admin;
    /**
     * Created once in initWidget; each successful detail query appends the record's download URLs
     * to it before loadImgs.
     */
    private List<String> picUrls;

    /**
     * Built in initWidget, shown by submit and dismissed by the HTTP callbacks.
     */
    private ProgressDialog mProgressDialog;
    private final String COMMIT_LADING_TEXT = "正在加载中...";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_person_mod;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        loginResp = UserInfoUtil.getInstance().getLoginResp();

        // The method returns before EventBus registration and widget lookup, so none of the
        // listeners are attached on this path.
        if (loginResp == null) {
            ToastUtil.showToast("用户信息为空");
            getActivity().finish();
            return;
        }
        // Registration lets the @Subscriber methods below receive the image lists picked in the
        // album.
        EventBus.getDefault().register(this);

        mTvLeft.setText("返回");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);


        mAuth_cmod_name = get(R.id.auth_cmod_name);
        mAuth_cmod_idcard = get(R.id.auth_cmod_idcard);
        mPicsView = get(R.id.auth_cmod_sorp);
        mAuth_cmod_pro = get(R.id.auth_cmod_pro);
        mAuth_cmod__desc = get(R.id.auth_cmod__desc);
        mAuth_cmod_commit = get(R.id.auth_cmod_commit);

        setOnClickListener(this, R.id.tv_left, R.id.auth_cmod_commit);
        mProgressDialog = DialogUtil.newProgressDialog(getActivity(), COMMIT_LADING_TEXT, true);

        ticket = loginResp.getTicket();

        picUrls = new ArrayList<>();

        // Attaches the input handling for the name and ID types; submit still checks the ID number
        // itself with ValidUtil.isValidIDCard.
        EditHelper.handleEditText(mAuth_cmod_name, ValidUtil.EditType.姓名);
        EditHelper.handleEditText(mAuth_cmod_idcard, ValidUtil.EditType.身份证号码);

    }

    @Override
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_cmod_commit:
                if (admin) {

                } else {
                    submit();
                }
                break;

            // The back label closes the screen without saving anything.
            case R.id.tv_left:
                getActivity().finish();
                break;


            default:
                break;
        }
    }

    public void qryAuthPersonalDetail() {
        // Per the inline note, "0" asks for the personal record and "2" for the merchant one;
        // authInfoAdd uses the same mapping.
        String type = AuthCommModActivity.isPerson ? "0" : "2";//个人认证/商户认证
        HttpApi.qryAuthDetail(getActivity(), ticket, type, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    BaseResp resp = BaseResp.analyzeResp(t, "查询个人认证信息");
                    if (resp != null) {
                        // The reply's data is parsed into a plain Map. A personal record sits
                        // under user_aut_info; a merchant record sits under export_aut_info and
                        // also carries the description.
                        Map map = BaseResp.analyzeData(resp.getData(), Map.class);
                        Map detailMap;
                        if (AuthCommModActivity.isPerson) {
                            detailMap = (Map) map.get("user_aut_info");
                        } else {
                            detailMap = (Map) map.get("export_aut_info");
                            // A missing comment becomes empty text instead of the string "null".
                            mAuth_cmod__desc.setText(detailMap.get("comment") == null ? "" : detailMap.get("comment").toString());
                        }
                        mAuth_cmod_name.setText(detailMap.get("user_name").toString());
                        mAuth_cmod_idcard.setText(detailMap.get("id_card").toString());
                        // Each picture entry's download_url is collected. The listener, hint and
                        // limit are set only when at least one picture exists.
                        List<Map> picList = (List<Map>) detailMap.get("pic_data_list");
                        if (picList != null && picList.size() > 0) {
                            for (Map p : picList) {
                                picUrls.add(p.get("download_url").toString());
                            }
                            // The add tile opens the camera/album menu; tapping an image opens
                            // PhotoActivity at that position with the whole path list.
                            mPicsView.setOnItemImgClickListener(new SelectOrReviewPicsView.OnItemImgClickListener() {
                                @Override
                                public void chooseImg() {
                                    chooseImg_replace();
                                }

                                @Override
                                public void browseImg(int position, List<String> imgPathList, List<Bitmap> bitmapList) {
                                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                    intent.putExtra("ID", position);
                                    intent.putExtra("imgPathList", (Serializable) imgPathList);
                                    getActivity().startActivity(intent);
                                }
                            });
                            mPicsView.setTextHint("上传身份证照片(上传身份证正、反面)");
                            // Caps the view at two images, which matches the album's max_img of 2
                            // and submit's rule that two photos must be present.
                            mPicsView.setDefaultMaxNum(2);
                            mPicsView.loadImgs(picUrls);
                        }
                        mProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                mProgressDialog.dismiss();
                UIHelper.showError(strMsg, "查询个人认证信息失败");
            }
        });
    }

    /**
     * 1、组织修改参数
     * 2、点击提交，先检测用户信息和图片数据
     * 3、上传图片文件:从缓存的bitmaps中取出压缩转成文件
     * 4、保存图片后上传修改后的个人认证信息
     */
    private void submit() {
        KJLoger.debug("当前登陆人票据为：" + ticket);
        // An empty ticket shows the exit dialog; confirming it closes the whole app through
        // AppManager.appExit, not just this screen.
        if (TextUtils.isEmpty(ticket)) {
            exit("票据为空，点击确定退出应用");
            return;
        }

        // User id, name and account number are read fresh from loginResp on every submit, and if
        // any one is empty the same exit dialog appears.
        userId = loginResp.getUser_id();
        saleUserName = loginResp.getUser_name();
        saleUserNum = loginResp.getAcc_nbr();

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(saleUserName) || TextUtils.isEmpty(saleUserNum)) {
            exit("用户信息为空，点击确定退出应用");
            return;
        }
        // The name is only checked for being non-empty here; other restrictions come from the
        // EditHelper handling set in initWidget.
        realName = mAuth_cmod_name.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast("请输入真实姓名");
            return;
        }

        uCardId = mAuth_cmod_idcard.getText().toString();
        if (TextUtils.isEmpty(uCardId)) {
            ToastUtil.showToast("请输入身份证号码");
            return;
        }

        if (!ValidUtil.isValidIDCard(uCardId)) {
            ToastUtil.showToast("您输入的身份证号码不合法");
            return;
        }

        // Fewer than two paths stops here with no request, e.g. one photo gives the toast.
        if (mPicsView.getPaths().size() < 2) {//必须上传照片
            ToastUtil.showToast("请上传身份证正反两面照片");
            return;
        }

        // Shown before the images are written; every return after this point either dismisses it
        // here or leaves it to a callback.
        mProgressDialog.show();

        // null means at least one image could not be written, and checkUploadImgs has already
        // deleted the files it did write.
        final List<File> files = checkUploadImgs();
        if (files == null) {
            mProgressDialog.dismiss();
            return;
        }
        // The callbacks capture files so that they can delete them whatever the outcome.
        HttpApi.uploadFile(getActivity(), ticket, "1", files, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    BaseResp resp = BaseResp.analyzeResp(t, "图片上传");
                    JSONArray array = null;
                    if (resp != null && !TextUtils.isEmpty(resp.getData())) {
                        try {
                            // The upload reply names each URL file_url; replacing the text with
                            // download_url across the whole raw string gives the entries the key
                            // that detail replies use.
                            String data = resp.getData().replaceAll("file_url", "download_url");
                            array = new JSONArray(data);
                            KJLoger.debug(array.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The upload counts only if there is one entry per file sent; e.g. two files
                    // and one entry, or a parse error that leaves array null, both delete the
                    // files and show the toast.
                    if (array != null && array.length() == files.size()) {
                        // Gson turns each entry into a Map so that the file_type value can be
                        // added to every entry before posting.
                        List list = new Gson().fromJson(array.toString(), List.class);
                        for (int i = 0; i < list.size(); i++) {
                            ((Map) list.get(i)).put("file_type", "UAUT001");
                        }
                        // The files are still on disk here; authInfoAdd's callbacks delete them
                        // after the post.
                        authInfoAdd(list, files);
                    } else {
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


    }

    /**
     * 提交个人认证信息
     */
    private void authInfoAdd(List list, final List<File> files) {

        // Validity and expiry are always sent as empty strings.
        String idCardValidate = "";
        String idCardExpireTime = "";

        String type = AuthCommModActivity.isPerson ? "0" : "2";//个人认证/商户认证
        // Only the merchant form sends the description; the personal form sends empty text even if
        // the field holds some.
        String userDesc = AuthCommModActivity.isPerson ? "" : mAuth_cmod__desc.getText().toString();
        // Turns the Gson maps back into JSON text for the picList request parameter.
        String picList = new JSONArray(list).toString();

        HttpApi.commitAuthInfo(getActivity(), ticket, type, realName, uCardId, idCardValidate, idCardExpireTime, userDesc, picList, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    // Dismissed before parsing, so a malformed reply still clears the dialog.
                    mProgressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // "0000" leads to the success toast and closes the screen; any other code
                        // shows the server's msg. A reply that lacks code or msg throws, is
                        // printed, and shows no toast.
                        if (code.equals("0000")) {
                            ToastUtil.showToast("提交个人认证资料成功,请等待审核");
                            getActivity().finish();
                        } else {
                            ToastUtil.showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The cache files are deleted after any non-null reply, whether or not the
                    // server accepted it.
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
                UIHelper.showError(strMsg, "提交个人认证资料失败");
            }
        });

    }

    /**
     * 检查并处理需要上传的所有图片
     */
    private List<File> checkUploadImgs() {
        // Paths and bitmaps are paired by index: bitmap i is saved under the name taken from path
        // i.
        List<String> picsList = mPicsView.getPaths();
        List<Bitmap> btmList = mPicsView.getBitmaps();

        List<File> res = new ArrayList<>();//最终缓存图片的文件
        for (int i = 0; i < picsList.size(); i++) {//先保存图片
            try {
                String path = picsList.get(i);//原始路径
                // Keeps the last path segment without its extension, e.g. "/sdcard/DCIM/a.b.jpg"
                // gives "a.b" and the cache file temp/a.b.png. A path with no "." makes substring
                // throw; the outer catch skips that image.
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                String cachePath = Constants.CACHE_PATH + "temp/" + fileName + ".png";
                // Removes any earlier file with this name, so that a file exists afterwards only
                // if this write succeeded.
                try {
                    File file = new File(cachePath);
                    FileUtil.deleteFile(file);
                } catch (Exception e) {
                }
                boolean result = ImgCompressUtil.bitmapToFile(btmList.get(i), cachePath);
                // Only a file written without error is kept. A failed write leaves res shorter
                // than picsList.
                if (result) {
                    res.add(new File(cachePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // All or nothing: if any image failed, the ones already written are deleted and null is
        // returned; e.g. with two photos and the second failing, the first file is removed.
        if (res.size() < picsList.size()) {
            for (File f : res) {
                try {
                    FileUtil.deleteFile(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        return res;
    }

    private void exit(String detail) {
        ViewInject.create().getExitDialog(getActivity(), detail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog exits the whole application, not just this activity.
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }

    //选择拍照或本地照片
    private void chooseImg_replace() {
        // Position 0 opens the camera and 1 opens the album; 2 ("cancel") matches no branch and
        // only closes the menu.
        List<String> strs = new ArrayList<>();
        strs.add("拍照");
        strs.add("选择本地照片");
        strs.add("取消");
        CustomPopWindow window = new CustomPopWindow(getActivity(), strs);
        window.showPop(new CustomPopWindow.PopItemListener() {
            @Override
            public void getItemPoition(int position) {
                if (position == 0) {
                    photo();//打开相机
                } else if (position == 1) {
                    Intent intent = new Intent(getActivity(), AblumActivity.class);
                    // The album is limited to two images and receives the current paths; its
                    // result comes back through the EventBus tags handled below.
                    intent.putExtra("max_img", 2);
                    intent.putExtra("key_has_selected", (Serializable) mPicsView.getPaths());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    public void photo() {
        try {
            // The directory is created if needed, and each capture is named by the current time in
            // milliseconds.
            String resPath = Constants.CACHE_PATH + "camera";
            new File(resPath).mkdirs();
            String name = System.currentTimeMillis() + ".jpg";
            File to = new File(resPath, name);
            // The file URI is sent as EXTRA_OUTPUT so the camera writes the image to that file;
            // any exception is only printed and no camera opens.
            Uri uri = Uri.fromFile(to);
            cameraPath = resPath + File.separator + name;
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            getActivity().startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //    图片选择成功(用于添加从相册中选择到新的图片)
    @Subscriber(tag = "tag_select_image")
    private void updateSelectWithTag(List<String> list) {
        // The album sends the full selection, so the view's images are replaced by this list, not
        // added to it.
        KJLoger.debug(AuthCommModActivity.class.getSimpleName() + ":" + list.toString());
        mPicsView.refresh(list);
    }

    //    图片选择完成
    @Subscriber(tag = "tag_check_ok")
    private void updateOkWithTag(List<String> list) {
        // A finished selection is handled the same way as a changed one.
        updateSelectWithTag(list);
    }


    /**
     * Keeps image paths in mDatas and a bitmaps list in step with it, and reports one more
     * position than there are paths for the add tile.
     */
    private class GridAdapter extends KJAdapter<String> {

        private List<Bitmap> bitmaps;

        public GridAdapter(AbsListView view) {
            // It starts with an empty list, so the loop below adds nothing and bitmaps starts
            // empty.
            super(view, new ArrayList<String>(0), R.layout.item_choosed_img);
            bitmaps = new ArrayList<>();
            for (String path : mDatas) {
                Bitmap tmp = null;
                try {
                    tmp = Bimp.revitionImageSize(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmaps.add(tmp);
            }
        }

        @Override
        public void refresh(Collection<String> data) {
            // null data counts as empty. Both lists are rebuilt in the same order, and a failed
            // decode adds null so that bitmap i still matches path i.
            if (data == null)
                data = new ArrayList<String>();
            mDatas.clear();
            mDatas.addAll(data);

            bitmaps.clear();
            Bitmap tmp = null;
            for (String path : data) {
                tmp = null;
                try {
                    tmp = Bimp.revitionImageSize(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmaps.add(tmp);
            }

            notifyDataSetChanged();
        }

        public void addPathIfNeedNotity(String path) {
            // A path already present is ignored, and no refresh happens.
            if (!mDatas.contains(path)) {
                mDatas.add(path);
                Bitmap tmp = null;
                try {
                    tmp = Bimp.revitionImageSize(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmaps.add(tmp);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // One slot past the data holds the add tile; e.g. two paths give a count of 3, and
            // position 2 is the tile.
            return super.getCount() + 1;
        }

        @Override
        public String getItem(int position) {
            String res = null;
            try {
                // The extra position has no path; any exception from super.getItem is caught and
                // null is returned, which convert draws as the tile.
                res = (String) super.getItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void convert(AdapterHolder helper, String item, boolean isScrolling, int position) {
            KJLoger.debug("convert:" + item + "|" + position);
            ImageView img = (ImageView) helper.getView(R.id.item_grida_image);
            img.setVisibility(View.VISIBLE);
            if (item == null) {
                // A null item at index ImageGridAdapter.MAX_IMG is hidden, so a full list shows no
                // add tile; at any other index the add icon is drawn.
                if (position == ImageGridAdapter.MAX_IMG) {
                    img.setVisibility(View.GONE);
                } else {
                    img.setImageBitmap(BitmapFactory.decodeResource(getActivity()
                            .getResources(), R.drawable.icon_addpic_unfocused));
                }
            } else {
                // The bitmap comes from the same index as the path; a null from a failed decode
                // leaves the image empty.
                img.setImageBitmap(bitmaps.get(position));
            }
        }

        /**
         * Returns the adapter's own list, so callers see later changes and can change it too.
         */
        public List<Bitmap> getBitmaps() {
            return bitmaps;
        }

        public List<String> getPaths() {
            return (List<String>) mDatas;
        }
    }


}
