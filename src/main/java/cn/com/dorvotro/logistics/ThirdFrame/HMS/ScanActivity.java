/*
 * Reuses a ZXing capture screen under a new title and hands the decoded text back to the caller as
 * a Huawei HmsScan under the key scanResult, then closes.
 */
package cn.com.dorvotro.logistics.ThirdFrame.HMS;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.simplezxing.activity.CaptureActivity;

import com.google.zxing.Result;
import com.huawei.hms.ml.scan.HmsScan;

/**
 * 扫描条码或二维码，结果以 HmsScan 放在 "scanResult" 中返回（发车、签收、重新提交读取 showResult）
 */
public class ScanActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvTitle)).setText("扫一扫");
    }

    @Override
    public void handleDecode(Result result) {
        // Only the decoded text goes into the HmsScan; the barcode format and other ZXing result
        // data are dropped.
        setResult(RESULT_OK, new Intent().putExtra("scanResult", new HmsScan(result.getText())));
        finish();
    }
}
