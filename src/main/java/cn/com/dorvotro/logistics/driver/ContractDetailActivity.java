/*
 * Shows a contract PDF for a withdrawal id taken from the intent. On each resume, loadContract
 * builds a cache path under the app's files directory from that id. If a file is already there it
 * is shown at once; otherwise it is downloaded with xUtils behind a loading dialog and then
 * displayed. showPdf opens the PDFView at the remembered page and keeps that page and the labels
 * updated as the user scrolls.
 */
package cn.com.dorvotro.logistics.driver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ContractDetailActivity extends BaseActivity {
    public static String EXTRA_APPLY_WITHDRAWAL_ID = "APPLYWITHDRAWALID";
    private Context context = this;
    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.pdfView)
    PDFView pdfView;
    @ViewInject(R.id.pageTv)
    TextView pageText;
    @ViewInject(R.id.pageTv1)
    TextView pageCountText;

    private Dialog loadingDialog;

    private String applyWithdrawalId = "";
    private String pdfPath = "";
    /**
     * Zero-based page index. It is fed into defaultPage on each load and updated by onPageChanged,
     * so a reload after resume returns to the last page viewed.
     */
    private int currentPage = 0;//当前页数

    private void showPdf(File file) {
        PDFView.Configurator fromFile = pdfView.fromFile(file);
        fromFile
                .defaultPage(currentPage)
                .enableAnnotationRendering(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int currentPage) {
                        pageText.setText("" + currentPage);
                        pageCountText.setText(ContractDetailActivity.this.currentPage + 1 + "/");
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        ContractDetailActivity.this.currentPage = page;
                        // Page indexes are zero-based, so page 0 is shown as 1/.
                        pageCountText.setText(page + 1 + "/");
                    }
                })
                .scrollHandle(new DefaultScrollHandle(this))
                .enableSwipe(true)
                .spacing(10)
                .load();
    }

    private void loadContract(String id) {
        // An empty or null id stops here with an alert and sends no request.
        if (TextUtils.isEmpty(id)) {
            util.createAlertDialog(this, "id不能为空").show();
            return;
        }
        String url = getString(R.string.lfs_server_url) + "lfsfin/contract/download";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("applyWithdrawalId", id);

        // The cache file is named by id alone, so an id seen before is shown from disk with no
        // request.
        pdfPath = context.getFilesDir().toString() + "/" + context.getPackageName() + "/pdf/" + id;
        final File pdfFile = new File(pdfPath);
        if (!pdfFile.exists()) {
            loadingDialog.show();
            x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onCancelled(Callback.CancelledException e) {
                    LogUtil.log("取消下载：");
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    e.printStackTrace();
                    util.showToast(ContractDetailActivity.this, "合同下载失败");
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    LogUtil.log("结束下载");
                }

                @Override
                public void onSuccess(File file) {
                    loadingDialog.dismiss();
                    // If the rename succeeds, the download no longer exists at its old path and
                    // the cached path is shown. If the rename fails, the download is shown where
                    // it lies. When neither file exists, nothing is shown.
                    file.renameTo(pdfFile);
                    if (file.exists()) {
                        showPdf(file);
                    } else if (pdfFile.exists()) {
                        showPdf(pdfFile);
                    }
                }
            });
        } else {
            showPdf(pdfFile);
        }
    }

    /**
     * 初始化各控件（TextView等）并赋值
     */
    private void initViews() {
        // Views are injected here rather than in onCreate, so nothing may touch them before
        // initViews runs.
        x.view().inject(this);
        // getSerializableExtra gives null when the extra is missing, and loadContract then rejects
        // it with an alert.
        applyWithdrawalId = (String) getIntent().getSerializableExtra(EXTRA_APPLY_WITHDRAWAL_ID);

        titleView.setText("合同详情");
        loadingDialog = util.createLoadingDialog(this);
    }

    /**
     * 点击控件的响应
     *
     * @param v
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btnLeft})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_detail);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen reloads the PDF,
        // from the cache file when present.
        loadContract(applyWithdrawalId);
    }
}
