/*
 * Fetches the user's contract from the server, writes the Base64 PDF it contains into app-private
 * storage, and shows it in a PDFView. onCreate sets the layout and calls initView, which injects
 * views, opens the user-info preferences and calls requestContract. Its callback stores the
 * contract status, shows or hides the agree checkbox and confirm button, and calls savePdf, which
 * writes the file and then calls loadPdf. The confirm button calls signContract only when the
 * checkbox is ticked, and its response runs the same refresh. savePdf and loadPdf share pdfPath
 * and currentPage, so loadPdf must run after savePdf has built the path.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.haitun.xillen.tools.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserContractActivity extends BaseActivity {

    /**
     * Held as the Context for toasts, intents and the files directory inside callbacks and
     * anonymous listeners.
     */
    private Context context = this;

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.btnConfirmContract)
    Button confirmButton;
    @ViewInject(R.id.cbAgreeContract)
    CheckBox agreeCheckBox;
    @ViewInject(R.id.llCheckContract)
    LinearLayout checkLayout;

    @ViewInject(R.id.pdfView)
    PDFView pdfView;

    @ViewInject(R.id.pageTv)
    TextView pageText;

    @ViewInject(R.id.pageTv1)
    TextView pageCountText;

    /**
     * Assigned in initView; requestContract and signContract read the stored phone and password
     * from it, so it must be set before either runs.
     */
    private SharedPreferences prefs;

    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft, R.id.btnConfirmContract})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnConfirmContract:
                // Signing goes ahead only when the box is ticked; otherwise a toast asks the user
                // to agree first and no request is sent.
                if (agreeCheckBox.isChecked()) {
                    signContract();
                } else {
                    ToastUtil.show(context, "请先勾选同意签署合同");
                }

                break;
        }
    }

    /**
     * Zero-based page index kept up to date by the page-change listener; loadPdf opens at this
     * page, so reloading after signing keeps the reader on the same page.
     */
    private int currentPage = 0;
    /**
     * Empty until savePdf builds the full file path; loadPdf opens whatever path is stored here.
     */
    private String pdfPath = "";

    /**
     * Configures the viewer for the file at pdfPath: opens it at currentPage, renders annotations,
     * and adds a scroll handle, swipe and 10-unit page spacing. Nothing is shown until load() is
     * called at the end.
     */
    private void loadPdf(){
        File file = new File(pdfPath);

        PDFView.Configurator configurator = pdfView.fromFile(file);

        configurator.defaultPage(currentPage);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int i) {
                // The argument is the document's page count. pageText shows the total and
                // pageCountText shows "current/", so the two read together as, for example, "1/5"
                // for a five-page file opened at page 0.
                pageText.setText("" + i);
                pageCountText.setText((currentPage + 1) + "/");
            }
        });
        //设置页面切换监听
        configurator.onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int i, int i1) {
                // The first argument is the new zero-based page. It is stored for the next reload
                // and shown one-based, so page 2 displays as "3/".
                currentPage = i;
                pageCountText.setText((i+1) + "/");
            }
        });
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.enableSwipe(true);
        configurator.spacing(10);
        // Configuration takes effect only here, so every setting above must be applied before this
        // call.
        configurator.load();
    }

    private void initView() {

        x.view().inject(this);
        titleView.setText("签约合同");
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);

        // The request starts right after injection because its callback toggles checkLayout and
        // confirmButton, which must already be bound.
        requestContract();

    }

    /**
     * Posts the stored credentials to getUserContract. A "200" state carries a data object
     * describing the contract and its Base64 PDF; any other state shows the server's message.
     */
    private void requestContract() {
        String baseUrl = getString(R.string.server_url);
        String url = baseUrl + "api/wlpt/tw/getUserContract?";
        RequestParams params = new RequestParams(url);

        // Both credentials fall back to null when nothing is stored under "phone" or "password".
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));

        HttpRequestHelper request = new HttpRequestHelper(UserContractActivity.this);
        request.request(params, true, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    LogUtil.log(json.toString());
                    String message = json.getString("message");
                    String resStatus = json.getString("state");
                    // The state is compared as the string "200", so a numeric 200 in the JSON
                    // would not be read as success here.
                    if ("200".equals(resStatus)) {
                        JSONObject data = json.getJSONObject("data");

                        String contractId = CommonTools.getJsonString(data, "contractId", "");
                        String docNum = CommonTools.getJsonString(data, "docNum", "");
                        String docType = CommonTools.getJsonString(data, "docType", "");
                        String docHash = CommonTools.getJsonString(data, "docHash", "");
                        String lastUpdated = CommonTools.getJsonString(data, "lastUpdated", "");
                        String dateCreated = CommonTools.getJsonString(data, "dateCreated", "");
                        String title = CommonTools.getJsonString(data, "title", "");
                        // A missing status defaults to "0", which the branch below treats as
                        // unsigned and shows the agree controls.
                        String status = CommonTools.getJsonString(data, "status", "0");
                        String doc = CommonTools.getJsonString(data, "doc", "");

                        SharedPreferences.Editor editor = prefs.edit();
                        // Saves the latest status in the user-info preferences; commit writes
                        // synchronously before the UI is updated.
                        editor.putString("tw_contract_status", status);
                        editor.commit();

                        // Only status "0" shows the checkbox and confirm button; any other value,
                        // such as "1", hides both so the contract cannot be signed again from
                        // here.
                        if ("0".equals(status)) {
                            checkLayout.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.VISIBLE);
                        } else {
                            checkLayout.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.GONE);
                        }

                        // Bad Base64, a rejected path or an I/O error from savePdf is caught here
                        // and shown as a load-failure toast, because the outer catch handles only
                        // JSONException.
                        try {
                            savePdf(doc, contractId, title);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(context, "合同加载失败");
                        }

                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing "message", "state" or "data" field, is only
                    // logged, so the screen stays without a PDF or a message.
                    LogUtil.log(e.toString());
                }

            }
        });

    }

    /**
     * Posts the same credentials to signContract and handles a "200" response exactly as
     * requestContract does: store the status, toggle the controls and reload the PDF. The server's
     * message is shown whether or not signing succeeded.
     */
    private void signContract() {
        String baseUrl = getString(R.string.server_url);
        String url = baseUrl + "api/wlpt/tw/signContract?";
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));

        HttpRequestHelper request = new HttpRequestHelper(UserContractActivity.this);
        request.request(params, true, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    LogUtil.log(json.toString());
                    String message = json.getString("message");
                    String resStatus = json.getString("state");
                    if ("200".equals(resStatus)) {
                        JSONObject data = json.getJSONObject("data");

                        String contractId = CommonTools.getJsonString(data, "contractId", "");
                        String docNum = CommonTools.getJsonString(data, "docNum", "");
                        String docType = CommonTools.getJsonString(data, "docType", "");
                        String docHash = CommonTools.getJsonString(data, "docHash", "");
                        String lastUpdated = CommonTools.getJsonString(data, "lastUpdated", "");
                        String dateCreated = CommonTools.getJsonString(data, "dateCreated", "");
                        String title = CommonTools.getJsonString(data, "title", "");
                        String status = CommonTools.getJsonString(data, "status", "0");
                        String doc = CommonTools.getJsonString(data, "doc", "");

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("tw_contract_status", status);
                        editor.commit();

                        if ("0".equals(status)) {
                            checkLayout.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.VISIBLE);
                        } else {
                            checkLayout.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.GONE);
                        }

                        try {
                            savePdf(doc, contractId, title);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(context, "合同加载失败");
                        }

                        // On success the server message is toasted after the refreshed PDF has
                        // been written and loaded.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtil.log(e.toString());
                }

            }
        });

    }

    /**
     * Builds filesDir/packageName/pdf/contractId/title.pdf one directory at a time and resets
     * pdfPath first, so repeated calls do not keep appending. For example, contractId "42" and
     * title "A" give .../pdf/42/A.pdf. The Base64 text is then decoded into that file, replacing
     * any earlier copy, and loadPdf shows it.
     */
    public void savePdf(String pdfData, String contractId, String title) throws Exception {
        pdfPath = context.getFilesDir().toString() + "/" + context.getPackageName();
        File path = new File(pdfPath);
        // mkdir creates a single level, which works because each parent was created in the step
        // before.
        if (!path.exists())
            path.mkdir();
        pdfPath += "/pdf";
        path = new File(pdfPath);
        if (!path.exists())
            path.mkdir();
        File pdfDir = path;
        pdfPath += "/" + contractId;
        path = new File(pdfPath);
        // contractId comes from the server, so its directory must resolve inside the pdf directory
        // before it is created; a value such as "../x" throws IOException.
        requireInside(pdfDir, path);
        if (!path.exists())
            path.mkdir();
        File contractDir = path;
        pdfPath += "/" + title + ".pdf";
        path = new File(pdfPath);
        // The title also comes from the server, so the file must resolve inside the contract
        // directory; one that climbs out with ".." is rejected.
        requireInside(contractDir, path);
        if (!path.exists())
            path.createNewFile();
        else {
            // An existing file is deleted and recreated so that no bytes from an earlier, longer
            // PDF are left behind.
            path.delete();
            path.createNewFile();
        }

        // An empty doc, which is the default when the field is missing, decodes to zero bytes and
        // leaves an empty file for loadPdf to open.
        byte[] bytes = Base64.decode(pdfData, Base64.DEFAULT);//将字符串转换为byte数组
        FileOutputStream fileOutputStream = new FileOutputStream(path, false);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayInputStream);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        // Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes are written as
        // 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int n = bufferedInputStream.read(buffer);
        while (n != -1) {
            bufferedOutputStream.write(buffer, 0, n);
            n = bufferedInputStream.read(buffer);
        }
        // Flushing and closing before loadPdf ensures the whole file is on disk when the viewer
        // opens it.
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
        fileOutputStream.close();
        bufferedInputStream.close();

        // Reads the pdfPath just built, so the viewer always opens the file written by this call.
        loadPdf();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The target passes only if
     * it equals the base or lies below it. The separator is appended so that a sibling such as
     * "/a/pdf2" does not pass as inside "/a/pdf".
     */
    private static void requireInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file path: " + target.getPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because injection looks up views in it.
        setContentView(R.layout.activity_user_contract);
        initView();
    }
}
