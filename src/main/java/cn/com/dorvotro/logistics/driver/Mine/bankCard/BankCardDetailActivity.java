/*
 * Shows the driver's saved bank card. On creation it injects the annotated views, builds a
 * non-cancelable loading dialog and opens the user-info preferences, then posts the stored phone
 * and password to the bank-info endpoint. initViews must run before loadBankCardInfo, because the
 * request reads prefs and the callback dismisses loadingDialog. A state of "1" fills the four text
 * views. Any other state shows the server message in an alert, and a JSON error shows the generic
 * parse-failure alert.
 */
package cn.com.dorvotro.logistics.driver.Mine.bankCard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BankCardDetailActivity extends BaseActivity {

   @ViewInject(R.id.tvTitle)
   TextView titleView;

   @ViewInject(R.id.btnLeft)
   TextView backButton;

   @ViewInject(R.id.tvBankCardUserName)
   TextView cardUserNameView;

   @ViewInject(R.id.tvBankCardNum)
   TextView cardNumView;

   @ViewInject(R.id.tvBankName)
   TextView bankNameView;

   @ViewInject(R.id.tvChildBankName)
   TextView childBankNameView;

   private MaterialDialog loadingDialog;

   private SharedPreferences prefs;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.bank_card_detail);

      // Injection has to happen before initViews, since every @ViewInject field stays unset until
      // this call.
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

   /**
    * Sends the stored credentials as body parameters, and a preference that was never saved is
    * passed as null.
    */
   private void loadBankCardInfo() {
      String url = getString(R.string.server_url) + "api/wlpt/driver/getBankInfo?";
      RequestParams params = new RequestParams(url);
      params.addBodyParameter("USERNAME", prefs.getString("phone", null));
      params.addBodyParameter("PASSWORD", prefs.getString("password", null));

      HttpRequestHelper httpHelper = new HttpRequestHelper(this);
      util.requestWithDialog(this, httpHelper, loadingDialog, "正在获取信息...");
      httpHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
         @Override
         public void onResult(String result) {
            // Dismissed before parsing, so the dialog closes on every outcome, including a parse
            // failure.
            loadingDialog.dismiss();
            try {
               JSONObject jsonRoot = new JSONObject(result);
               String state = jsonRoot.getString("state");
               // Read only so that a reply without a code key throws and ends in the parse-failure
               // alert.
               jsonRoot.getString("code");
               String message = jsonRoot.getString("message");
               // data is fetched before state is tested, so a reply with no data object ends in
               // the parse-failure alert even when state is not "1".
               JSONObject jsonData = jsonRoot.getJSONObject("data");

               // Only state "1" counts as success, and each card field falls back to an empty
               // string when its key is absent.
               if ("1".equals(state)) {
                  cardUserNameView.setText(CommonTools.getJsonString(jsonData, "CARD_NAME", ""));
                  cardNumView.setText(CommonTools.getJsonString(jsonData, "CARD_NO", ""));
                  bankNameView.setText(CommonTools.getJsonString(jsonData, "BANK_TYPE", ""));
                  childBankNameView.setText(CommonTools.getJsonString(jsonData, "SUB_BANK", ""));
               } else {
                  util.createAlertDialog(BankCardDetailActivity.this, message).show();
               }
            } catch (JSONException e) {
               e.printStackTrace();
               util.createAlertDialog(BankCardDetailActivity.this, getString(R.string.parsing_failed)).show();
            }
         }
      });
   }

   private void initViews() {
      titleView.setText("银行卡");

      loadingDialog = util.createLoadingDialog(this);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);

      // This preference file supplies the phone and password, and it must be opened before
      // loadBankCardInfo reads it.
      prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);

      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });

      // Loading starts last, once the dialog and prefs exist, because the request and its callback
      // use both.
      loadBankCardInfo();
   }
}
