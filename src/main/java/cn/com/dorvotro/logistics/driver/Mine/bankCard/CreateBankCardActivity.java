/*
 * Collects a new bank card (holder name, card number, bank and an optional sub-branch) and posts
 * it with the stored credentials to the save-bank endpoint. The bank is picked from a fixed list
 * in a SpinnerPopWindow, which calls back onItemSelected. The card number can also be filled from
 * ScanActivity through onActivityResult with request code 1001. A commit tap is validated field by
 * field and only then calls submitBankCard. Success shows a toast and closes the screen, while a
 * failed state or an unparsable reply shows an alert and keeps the form.
 */
package cn.com.dorvotro.logistics.driver.Mine.bankCard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.ThirdFrame.shouzhong.ScanActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.OneSecondClickListener;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.SpinnerPopWindow;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CreateBankCardActivity extends BaseActivity implements SpinnerPopWindow.ItemSelectListener {

   @ViewInject(R.id.tvTitle)
   TextView titleView;

   @ViewInject(R.id.btnLeft)
   TextView backButton;

   @ViewInject(R.id.etBankCardUserName)
   EditText userNameEdit;

   @ViewInject(R.id.etBankCardNum)
   EditText cardNoEdit;

   @ViewInject(R.id.tvBankName)
   TextView bankNameText;

   @ViewInject(R.id.etChildBankName)
   EditText childBankEdit;

   @ViewInject(R.id.ivScaner)
   ImageView scanIcon;

   @ViewInject(R.id.llBankName)
   LinearLayout bankNameLayout;

   @ViewInject(R.id.llMain)
   LinearLayout mainLayout;

   @ViewInject(R.id.btnCommit)
   Button commitButton;

   /**
    * Set to this in initViews and passed to the popup constructor.
    */
   private Context context;
   private SharedPreferences prefs;
   private MaterialDialog loadingDialog;

   private SpinnerPopWindow bankPopWindow;

   /**
    * Items shown by bankPopWindow, and the text of the chosen entry is what is later sent as
    * BANK_TYPE.
    */
   private final String[] bankNames = {
         "工商银行",
         "建设银行",
         "农业银行",
         "中国银行",
         "招商银行",
         "交通银行",
         "广发银行",
         "浦发银行",
         "平安银行",
         "光大银行",
         "中信银行",
         "华夏银行",
         "兴业银行",
         "民生银行",
         "广州农商银行",
         "中国邮政储蓄银行"
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.create_bank_card);

      x.view().inject(this);

      initViews();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   private void initViews() {
      titleView.setText("新增银行卡");

      // Assigned before the popup is built, because SpinnerPopWindow is constructed from context.
      context = this;

      loadingDialog = util.createLoadingDialog(this);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);

      prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);

      bankPopWindow = new SpinnerPopWindow(context);
      bankPopWindow.setItems(bankNames);
      // Selections come back to onItemSelected on this activity.
      bankPopWindow.setOnItemSelectListener(this);

      setListeners();
   }

   private void submitBankCard() {
      String url = getString(R.string.server_url) + "api/wlpt/driver/saveBank?";
      RequestParams params = new RequestParams(url);
      params.addBodyParameter("USERNAME", prefs.getString("phone", null));
      params.addBodyParameter("PASSWORD", prefs.getString("password", null));
      params.addBodyParameter("CARD_NAME", userNameEdit.getText().toString());
      params.addBodyParameter("CARD_NO", cardNoEdit.getText().toString());
      params.addBodyParameter("BANK_TYPE", bankNameText.getText().toString());
      // Sub-branch is optional, so an empty field leaves SUB_BANK out of the request entirely
      // instead of sending an empty value.
      if (!TextUtils.isEmpty(childBankEdit.getText().toString())) {
         params.addBodyParameter("SUB_BANK", childBankEdit.getText().toString());

      }

      HttpRequestHelper httpHelper = new HttpRequestHelper(this);
      util.requestWithDialog(this, httpHelper, loadingDialog, "正在提交...");
      httpHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
         @Override
         public void onResult(String result) {
            loadingDialog.dismiss();
            // Re-enabled on every reply before parsing, so the button is usable again after a
            // failed state or a parse error.
            commitButton.setEnabled(true);
            try {
               JSONObject jsonRoot = new JSONObject(result);
               String state = jsonRoot.getString("state");
               jsonRoot.getString("code");
               String message = jsonRoot.getString("message");

               // Only state "1" is success, and the screen then finishes, so the re-enable above
               // matters only for attempts that stay on the form.
               if ("1".equals(state)) {
                  new CustomToast(CreateBankCardActivity.this).showMessage("银行卡信息已提交！");
                  finish();
               } else {
                  util.createAlertDialog(CreateBankCardActivity.this, message).show();
               }
            } catch (JSONException e) {
               e.printStackTrace();
               util.createAlertDialog(CreateBankCardActivity.this, getString(R.string.parsing_failed)).show();
            }
         }
      });
   }

   private void setListeners() {
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });

      bankNameLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Anchored to the root layout at the bottom with zero offsets.
            bankPopWindow.showPopupWindow(mainLayout, Gravity.BOTTOM, 0, 0);
         }
      });

      scanIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(CreateBankCardActivity.this, ScanActivity.class);
            // onActivityResult matches 1001 to recognise the reply from the scanner.
            startActivityForResult(intent, 1001);
         }
      });

      // onRapidClick is empty, so taps that the listener classes as rapid do nothing and cannot
      // start a second submit.
      commitButton.setOnClickListener(new OneSecondClickListener() {
         @Override
         protected void onValidClick() {
            if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
               util.createAlertDialog(CreateBankCardActivity.this, "请输入户名").show();
               return;
            }

            // Anything shorter than 15 characters is rejected: a 14-digit entry fails, while 16 or
            // 19 digits pass. The characters themselves are not checked to be digits.
            if (TextUtils.isEmpty(cardNoEdit.getText().toString()) || cardNoEdit.getText().toString().length() < 15) {
               util.createAlertDialog(CreateBankCardActivity.this, "请输入正确的银行卡号").show();
               return;
            }

            // The bank view still showing its placeholder text means nothing was picked, because
            // onItemSelected is the only code here that changes it.
            if (bankNameText.getText().toString().equals("请选择")) {
               util.createAlertDialog(CreateBankCardActivity.this, "请选择所属银行").show();
               return;
            }

            submitBankCard();
         }

         @Override
         protected void onRapidClick() {
         }
      });
   }

   @Override
   public void onItemSelected(int pos, Object obj) {
      // Shows the picked item's text, and pos is not used.
      bankNameText.setText(obj.toString());
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A cancelled scan or any other result code leaves the card number unchanged, and an empty
      // scanResult is ignored as well.
      if (RESULT_OK == resultCode) {
         if (requestCode == 1001) {
            if (!TextUtils.isEmpty(data.getStringExtra("scanResult"))) {
               cardNoEdit.setText(data.getStringExtra("scanResult"));
            }
         }
      }
   }
}
