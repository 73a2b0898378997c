/*
 * Shows a carrier-billing confirmation screen, checks the device, amount and stored spending
 * quotas, and then runs a payment that sends a signed SMS and confirms the outcome through signed
 * JSON replies from an HTTP endpoint. The UI thread and worker runnables communicate only through
 * the ActivityMessageHandler field: workers post results as messages, and parse methods turn each
 * reply into the next message. The worker tasks, listeners and receiver each get this activity and
 * share its package-private fields, such as the request JSON, the retry counter and the
 * payFinished/smsReceived flags. Every exit calls setResult with code 1000 and an intent carrying
 * resultCode (RESULT_SUCCESS or RESULT_FALSE) and a resultStr message.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.DensityUtil;
import com.unicom.woopenchannelpayment.utiltools.HttpUtil;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UnicomWoOpenPaymentMainActivity extends Activity
{
  /**
   * Endpoint for every HTTP call in this class; sendPayRequest posts to it with operation code
   * "3002".
   */
  protected static final String url = "http://203.0.113.1:11220/woPlatformPaySDKT/channelPayment.do";
  protected static String phonenumber = "";
  public static final int PAY_AGAIN = 1;
  private LinearLayout rootLayout;
  /**
   * Destination for the billing SMS is not this constant: sendPaySms sends to smsDestination,
   * which comes from the payMessage extra.
   */
  public static final String SMS_NUM = "10655560";
  /**
   * Cleared in sendPaySms before each timeout thread starts; the worker classes read it through
   * the activity reference.
   */
  boolean payFinished = false;
  /**
   * Created only after every onCreate check has passed, so it is null whenever onCreate returned
   * early; onActivityResult dismisses it on the timeout path.
   */
  ProgressDialog progressDialog;
  /**
   * Extras from the launching intent, read once in onCreate; money, payMessage and the display
   * strings all come from here.
   */
  private Bundle intentExtras;
  private Button payButton;
  public static final String SDKVer = "1";
  public static final String S_CONTEXT = "DC";
  /**
   * Set anew by every sendPaySms call and unregistered on the FAILD_REQUESTCODE retry path of
   * onActivityResult.
   */
  SmsSendReceiver smsReceiver;
  private TextView productView,appNameView,companyView,moneyView,
          verifyHintView,developerPhoneView,servicePhoneView;
  private EditText verifyCodeInput;
  public static final int RESULT_FALSE = 1;
  public static final int RESULT_SUCCESS = 0;
  public static String ERROR_STR = "";
  /**
   * Reset to true when a failed payment screen returns with a non-EXIT result; onKeyDown does not
   * read it.
   */
  boolean backEnabled = true;
  /**
   * Filled by parsePayResult and parseQueryResult with the raw "signature" and the still-encoded
   * "data" string of the latest reply, so other code can reuse them.
   */
  String responseSignature = "", responseData = "";
  /**
   * money is the amount in yuan as a decimal string; onCreate parses it with Float.valueOf and
   * buildSmsContent pads the original text.
   */
  String money = "", appName = "", product = "", merchantOrderNo = "", smsDestination = "";
  private String company = "", payMessage = "", servicePhone = "", developerPhone = "";
  /**
   * Both flags are cleared in sendPaySms; smsReceived is not set anywhere in this class.
   */
  boolean smsReceived, isTimeOut;
  protected static final int SUCCESS_REQUESTCODE = 1000;
  protected static final int FAILD_REQUESTCODE = 2000;
  protected static final int TIMEOUT_REQUESTCODE = 3000;
  /**
   * Upper bound for query retries is 5 and parseQueryResult only reads it; sendPaySms resets it to
   * 0 and this class never increments it.
   */
  int retryCount = 0;
  /**
   * Request bodies prepared elsewhere; sendPayRequest sends payJson and needs payJson and paySign
   * set before it runs.
   */
  JSONObject payRequestJson,payJson,queryJson;
  String payRequestSign,paySign,querySign;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The extras bundle is read without a null check, so the launching intent must carry it along
    // with the payMessage string.
    intentExtras = getIntent().getExtras();
    money = intentExtras.getString("money");
    appName = intentExtras.getString("appName");//应用名称
    company = intentExtras.getString("company");
    product = intentExtras.getString("product");
    payMessage = intentExtras.getString("payMessage");
    // payMessage must contain exactly three '#'-separated parts: order number, SMS destination and
    // service phone. For example "A#B#C" gives merchantOrderNo "A", smsDestination "B" and
    // servicePhone "C". Any other count aborts before the layout is built.
    String[] array = payMessage.split("#");
    if(array.length ==3){
    	merchantOrderNo = array[0];
    	smsDestination = array[1];
    	servicePhone = array[2];
    }else{
    	// showError only posts a message, so onCreate must return here itself; the handler already
    	// exists because field initializers run when the activity is constructed, before onCreate.
    	showError(getString(ResourceTool.GetResourceId(this, "unicom_paymessage_error", "string")));
    	return;
    }
    developerPhone = intentExtras.getString("developerServicePhone");
    // A stored quota of 0 counts as unset and is replaced by a default (5000 per day, 20000 per
    // month). The quota checks below treat these as hundredths of a yuan, so the defaults mean 50
    // and 200 yuan.
    int day_quota = DataTool.getIntShareData(this, "day_quota");
    if (day_quota==0) {
    	DataTool.setIntShareData(this, "day_quota", 5000);
    }
    int month_quota = DataTool.getIntShareData(this, "month_quota");
    if (month_quota==0) {
    	DataTool.setIntShareData(this, "month_quota", 20000);
    }
    // An empty stored service number counts as unset and gets a default, just as zero does for the
    // quotas above.
    String service_tel_chinaunicom = DataTool.getShareData(this, "service_tel_chinaunicom");
    if ("".equals(service_tel_chinaunicom)) {
    	DataTool.setShareData(this, "service_tel_chinaunicom", "4000600611");
	}
    // The orientation when the activity is created picks one of two layout trees. Both create the
    // same fields (text views, verify input, payButton), so later code works with either. They
    // differ in the back-button listener, title size and banner styling.
    int orientation = getResources().getConfiguration().orientation;
    rootLayout = new LinearLayout(this);
    // -1 and -2 in these layout params are MATCH_PARENT and WRAP_CONTENT.
    rootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    if(orientation == Configuration.ORIENTATION_LANDSCAPE){
    	//title
    	RelativeLayout titleLayout = new RelativeLayout(this);
    	LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams( -1, -2);
    	titleLayout.setLayoutParams(titleLayoutParams);
    	titleLayout.setBackgroundColor(Color.parseColor("#1c222d"));
    	titleLayout.setPadding(DensityUtil.dipToPx(this, 20), DensityUtil.dipToPx(this, 5), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));
    	ImageView backButton = new ImageView(this);
    	RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16), DensityUtil.dipToPx(this, 30));
    	backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	backButton.setLayoutParams(backButtonParams);
    	
    	backButton.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_back_button", "drawable"));
    	// In landscape the back arrow uses BackClickListener; the portrait branch uses
    	// CancelClickListener.
    	backButton.setOnClickListener(new BackClickListener(this));
    	
    	titleLayout.addView(backButton);
    	
    	LinearLayout titleCenterLayout = new LinearLayout(this);
    	RelativeLayout.LayoutParams titleCenterLayoutParams = new RelativeLayout.LayoutParams( -1, -2);
    	titleCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	titleCenterLayout.setLayoutParams(titleCenterLayoutParams);
    	titleCenterLayout.setGravity(Gravity.CENTER);

    	ImageView appLogo = new ImageView(this);
    	LinearLayout.LayoutParams appLogoParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 50), DensityUtil.dipToPx(this, 35));
    	appLogo.setLayoutParams(appLogoParams);
    	
    	appLogo.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_icon", "drawable"));
    	titleCenterLayout.addView(appLogo);
 
    	TextView appTitle = new TextView(this);
    	LinearLayout.LayoutParams appTitleParams = new LinearLayout.LayoutParams( -2, -2);
    	appTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
    	appTitle.setLayoutParams(appTitleParams);

    	appTitle.setText(ResourceTool.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
        appTitle.setTextColor(Color.WHITE);
        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        titleCenterLayout.addView(appTitle);
        titleLayout.addView(titleCenterLayout);
        rootLayout.addView(titleLayout);

        //banner
        LinearLayout bannerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        bannerLayout.setLayoutParams(bannerLayoutParams);
        bannerLayout.setBackgroundColor(Color.WHITE);
        bannerLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        bannerLayout.setPadding(DensityUtil.dipToPx(this, 20), DensityUtil.dipToPx(this, 10), 0, DensityUtil.dipToPx(this, 10));
        
        ImageView bannerLayoutImage = new ImageView(this);
        LinearLayout.LayoutParams bannerLayoutImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 190), DensityUtil.dipToPx(this, 35));
        bannerLayoutImage.setLayoutParams(bannerLayoutImageParams);
        bannerLayoutImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_ltlogo_b", "drawable"));
        bannerLayout.addView(bannerLayoutImage);
        rootLayout.addView(bannerLayout);
        
        //fen gexian
        ImageView breakLine = new ImageView(this);
        // A 5-pixel red divider under the banner exists only in the landscape layout.
        breakLine.setLayoutParams(new LinearLayout.LayoutParams( -1, 5));
        breakLine.setBackgroundColor(Color.RED);
        rootLayout.addView(breakLine);
        //content
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams( -1, -1));
        LinearLayout contentLayout = new LinearLayout(this);
        // The child of a ScrollView needs FrameLayout.LayoutParams because ScrollView extends
        // FrameLayout.
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams( -1, -2));
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));

        //游戏名
        LinearLayout appNameLayout = new LinearLayout(this);
        appNameLayout.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        appNameLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_top", "drawable"));
        
        TextView appNameTitle = new TextView(this);
        appNameTitle.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        appNameTitle.setText(ResourceTool.GetResourceId(this, "unicom_gamename_title", "string"));
        appNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        appNameTitle.setTextColor(Color.parseColor("#666666"));
        appNameLayout.addView(appNameTitle);
        
        appNameView = new TextView(this);
        appNameView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setGravity(Gravity.RIGHT);
        appNameView.setText(appName);
        appNameLayout.addView(appNameView);
        contentLayout.addView(appNameLayout);
        
        //运营商
        LinearLayout companyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        // The -2 top margin pulls this row 2 pixels up over the previous row's background. The
        // product row does the same.
        companyLayoutParams.setMargins(0, -2, 0, 0);
        companyLayout.setLayoutParams(companyLayoutParams);
        companyLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView companyTitle = new TextView(this);
        companyTitle.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        companyTitle.setText(ResourceTool.GetResourceId(this, "unicom_company_title", "string"));
        companyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        companyTitle.setTextColor(Color.parseColor("#666666"));
        companyLayout.addView(companyTitle);
        
        companyView = new TextView(this);
        companyView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        companyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        companyView.setTextColor(Color.BLACK);
        companyView.setGravity(Gravity.RIGHT);
        companyView.setText(company);
        companyLayout.addView(companyView);
        contentLayout.addView(companyLayout);
        
        //商品title
        LinearLayout productLayout = new LinearLayout(this);
        LinearLayout.LayoutParams productLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        productLayoutParams.setMargins(0, -2, 0, 0);
        productLayout.setLayoutParams(productLayoutParams);
        productLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView productTitle = new TextView(this);
        productTitle.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        productTitle.setText(ResourceTool.GetResourceId(this, "unicom_product_title", "string"));
        productTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        productTitle.setTextColor(Color.parseColor("#666666"));
        productLayout.addView(productTitle);
        
        productView = new TextView(this);
        productView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        productView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        productView.setTextColor(Color.BLACK);
        productView.setGravity(Gravity.RIGHT);
        productView.setText(product);
        productLayout.addView(productView);
        
        contentLayout.addView(productLayout);

        //应扣金额

        LinearLayout deductionAmountLayout = new LinearLayout(this);
        LinearLayout.LayoutParams deductionAmountLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        deductionAmountLayoutParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        deductionAmountLayout.setLayoutParams(deductionAmountLayoutParams);
        deductionAmountLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        deductionAmountLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        ImageView phoneIconImage = new ImageView(this);
        LinearLayout.LayoutParams phoneIconImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15));
        phoneIconImage.setLayoutParams(phoneIconImageParams);
        phoneIconImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_money_icon", "drawable"));
        deductionAmountLayout.addView(phoneIconImage);
        
        TextView deductionAmountTitle = new TextView(this);
        
        LinearLayout.LayoutParams deductionAmountTitleParams = new LinearLayout.LayoutParams( -2, -2);
        deductionAmountTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
        deductionAmountTitle.setLayoutParams(deductionAmountTitleParams);
        deductionAmountTitle.setText(ResourceTool.GetResourceId(this, "unicom_paidamount_title", "string"));
        deductionAmountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        deductionAmountTitle.setTextColor(Color.parseColor("#666666"));
        deductionAmountLayout.addView(deductionAmountTitle);
     
        moneyView = new TextView(this);
        moneyView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        moneyView.setTextColor(Color.parseColor("#ff6600"));
        moneyView.setGravity(Gravity.RIGHT);
        // The amount is shown as the raw money string plus the currency suffix resource, with no
        // reformatting.
        moneyView.setText(money +getString(ResourceTool.GetResourceId(this, "unicom_yuan", "string")));
        deductionAmountLayout.addView(moneyView);
        contentLayout.addView(deductionAmountLayout);
        
        // 开发商电话
 
        LinearLayout developerPhoneLayout = new LinearLayout(this);
        LinearLayout.LayoutParams developerPhoneLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        developerPhoneLayoutParams .setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        developerPhoneLayout.setLayoutParams(developerPhoneLayoutParams);
        developerPhoneLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        developerPhoneLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        ImageView phoneImage = new ImageView(this);
        LinearLayout.LayoutParams phoneImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15));
        phoneImage.setLayoutParams(phoneImageParams);
        phoneImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
        developerPhoneLayout.addView(phoneImage);
        
        TextView developerPhoneTitle = new TextView(this);
        
        LinearLayout.LayoutParams developerPhoneTitleParams = new LinearLayout.LayoutParams( -2, -2);
        developerPhoneTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
        developerPhoneTitle.setLayoutParams(developerPhoneTitleParams);
        developerPhoneTitle.setText(ResourceTool.GetResourceId(this, "unicom_developers_service_phonenum", "string"));
        developerPhoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        developerPhoneTitle.setTextColor(Color.parseColor("#666666"));
        developerPhoneLayout.addView(developerPhoneTitle);
     
        developerPhoneView = new TextView(this);
        developerPhoneView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        developerPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        developerPhoneView.setTextColor(Color.BLACK);
        developerPhoneView.setGravity(Gravity.RIGHT);
        developerPhoneView.setText(developerPhone);
        developerPhoneLayout.addView(developerPhoneView);
        contentLayout.addView(developerPhoneLayout);

        //服务电话
 
        LinearLayout servicePhoneLayout = new LinearLayout(this);
        LinearLayout.LayoutParams servicePhoneLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        servicePhoneLayoutParams .setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        servicePhoneLayout.setLayoutParams(servicePhoneLayoutParams);
        servicePhoneLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        servicePhoneLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        ImageView servicePhoneImage = new ImageView(this);
        LinearLayout.LayoutParams servicePhoneImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15));
        servicePhoneImage.setLayoutParams(servicePhoneImageParams);
        servicePhoneImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
        servicePhoneLayout.addView(servicePhoneImage);
        
        TextView servicePhoneTitle = new TextView(this);
        
        LinearLayout.LayoutParams servicePhoneTitleParams = new LinearLayout.LayoutParams( -2, -2);
        servicePhoneTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
        servicePhoneTitle.setLayoutParams(servicePhoneTitleParams);
        servicePhoneTitle.setText(ResourceTool.GetResourceId(this, "unicom_service_phonenum", "string"));
        servicePhoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        servicePhoneTitle.setTextColor(Color.parseColor("#666666"));
        servicePhoneLayout.addView(servicePhoneTitle);
     
        servicePhoneView = new TextView(this);
        servicePhoneView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        servicePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        servicePhoneView.setTextColor(Color.BLACK);
        servicePhoneView.setGravity(Gravity.RIGHT);
        servicePhoneView.setText(servicePhone);
        servicePhoneLayout.addView(servicePhoneView);
        contentLayout.addView(servicePhoneLayout);
        
        LinearLayout verifyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams verifyLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        verifyLayoutParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        verifyLayout.setLayoutParams(verifyLayoutParams);
        verifyLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        verifyLayout.setOrientation(LinearLayout.VERTICAL);
        // The verification section and its input row start GONE. verifyHintView and
        // verifyCodeInput are kept in fields so other code can fill and reveal them.
        verifyLayout.setVisibility(View.GONE);
        
        verifyHintView = new TextView(this);
        verifyHintView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        verifyHintView.setTextColor(Color.parseColor("#666666"));
        verifyHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        verifyLayout.addView(verifyHintView);
        
        LinearLayout verifyInputLayout = new LinearLayout(this);
        verifyInputLayout.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        verifyInputLayout.setVisibility(View.GONE);
        
        TextView verifyLeft = new TextView(this);
        verifyLeft.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        verifyLeft.setText(ResourceTool.GetResourceId(this, "unicom_please_enter_verificationcode", "string"));
        verifyLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        verifyLeft.setTextColor(Color.parseColor("#666666"));
        verifyLeft.setVisibility(View.GONE);
        verifyInputLayout.addView(verifyLeft);
        
        verifyCodeInput = new EditText(this);
        verifyCodeInput.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 100), -2));
        verifyCodeInput.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        verifyCodeInput.setVisibility(View.GONE);
        verifyInputLayout.addView(verifyCodeInput);
        verifyLayout.addView(verifyInputLayout);
        contentLayout.addView(verifyLayout);
        
        // 确认购买按钮
        payButton = new Button(this);
        LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams( -1, DensityUtil.dipToPx(this, 50));
        payButtonParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        payButton.setLayoutParams(payButtonParams);
        payButton.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_payment_button", "drawable"));
        payButton.setText(ResourceTool.GetResourceId(this, "unicom_confirm_purchase", "string"));
        payButton.setTextColor(Color.WHITE);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0F);
        contentLayout.addView(payButton);
        
        scrollView.addView(contentLayout);
    	rootLayout.addView(scrollView);
    }else{
    	//title
    	RelativeLayout titleLayout = new RelativeLayout(this);
    	// Portrait layout: it builds the same widgets as the landscape branch but uses a larger
    	// title, a 105dp image banner and no divider line.
    	LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams( -1, -2);
    	titleLayout.setLayoutParams(titleLayoutParams);
    	titleLayout.setBackgroundColor(Color.parseColor("#1c222d"));
    	titleLayout.setPadding(DensityUtil.dipToPx(this, 20), DensityUtil.dipToPx(this, 5), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));
    	ImageView backButton = new ImageView(this);
    	RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16), DensityUtil.dipToPx(this, 30));
    	backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	backButton.setLayoutParams(backButtonParams);
    	
    	backButton.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_back_button", "drawable"));
    	// The portrait back arrow uses CancelClickListener instead of the BackClickListener used
    	// in landscape.
    	backButton.setOnClickListener(new CancelClickListener(this));
    	
    	titleLayout.addView(backButton);
    	
    	LinearLayout titleCenterLayout = new LinearLayout(this);
    	RelativeLayout.LayoutParams titleCenterLayoutParams = new RelativeLayout.LayoutParams( -1, -2);
    	titleCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	titleCenterLayout.setLayoutParams(titleCenterLayoutParams);
    	titleCenterLayout.setGravity(Gravity.CENTER);

    	ImageView appLogo = new ImageView(this);
    	LinearLayout.LayoutParams appLogoParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 50), DensityUtil.dipToPx(this, 35));
    	appLogo.setLayoutParams(appLogoParams);
    	
    	appLogo.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_icon", "drawable"));
    	titleCenterLayout.addView(appLogo);
 
    	TextView appTitle = new TextView(this);
    	LinearLayout.LayoutParams appTitleParams = new LinearLayout.LayoutParams( -2, -2);
    	appTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
    	appTitle.setLayoutParams(appTitleParams);

    	appTitle.setText(ResourceTool.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
        appTitle.setTextColor(Color.WHITE);
        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        titleCenterLayout.addView(appTitle);
        titleLayout.addView(titleCenterLayout);
        rootLayout.addView(titleLayout);
        //横幅
        LinearLayout bannerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams( -1, DensityUtil.dipToPx(this, 105));
        bannerLayout.setLayoutParams(bannerLayoutParams);
        // The banner height is fixed at 105dp, and the logo sits 20dp from the bottom-left by
        // padding and gravity.
        bannerLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_banner", "drawable"));
        bannerLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        bannerLayout.setPadding(DensityUtil.dipToPx(this, 20), 0, 0, DensityUtil.dipToPx(this, 20));
        
        ImageView bannerLayoutImage = new ImageView(this);
        LinearLayout.LayoutParams bannerLayoutImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 190), DensityUtil.dipToPx(this, 35));
        bannerLayoutImage.setLayoutParams(bannerLayoutImageParams);
        bannerLayoutImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_ltlogo_w", "drawable"));
        bannerLayout.addView(bannerLayoutImage);
        rootLayout.addView(bannerLayout);
        //content
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams( -1, -1));
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams( -1, -2));
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));

        //游戏名
        LinearLayout appNameLayout = new LinearLayout(this);
        appNameLayout.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        appNameLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_top", "drawable"));
        
        TextView appNameTitle = new TextView(this);
        appNameTitle.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        appNameTitle.setText(ResourceTool.GetResourceId(this, "unicom_gamename_title", "string"));
        appNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        appNameTitle.setTextColor(Color.parseColor("#666666"));
        appNameLayout.addView(appNameTitle);
        
        appNameView = new TextView(this);
        appNameView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setGravity(Gravity.RIGHT);
        appNameView.setText(appName);
        appNameLayout.addView(appNameView);
        contentLayout.addView(appNameLayout);
        
        //运营商
        LinearLayout companyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        companyLayoutParams.setMargins(0, -2, 0, 0);
        companyLayout.setLayoutParams(companyLayoutParams);
        companyLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView companyTitle = new TextView(this);
        companyTitle.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        companyTitle.setText(ResourceTool.GetResourceId(this, "unicom_company_title", "string"));
        companyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        companyTitle.setTextColor(Color.parseColor("#666666"));
        companyLayout.addView(companyTitle);
        
        companyView = new TextView(this);
        companyView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        companyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        companyView.setTextColor(Color.BLACK);
        companyView.setGravity(Gravity.RIGHT);
        companyView.setText(company);
        companyLayout.addView(companyView);
        contentLayout.addView(companyLayout);
        
        //商品title
        LinearLayout productLayout = new LinearLayout(this);
        LinearLayout.LayoutParams productLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        productLayoutParams.setMargins(0, -2, 0, 0);
        productLayout.setLayoutParams(productLayoutParams);
        productLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView productTitle = new TextView(this);
        productTitle.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        productTitle.setText(ResourceTool.GetResourceId(this, "unicom_product_title", "string"));
        productTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        productTitle.setTextColor(Color.parseColor("#666666"));
        productLayout.addView(productTitle);
        
        productView = new TextView(this);
        productView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        productView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        productView.setTextColor(Color.BLACK);
        productView.setGravity(Gravity.RIGHT);
        productView.setText(product);
        productLayout.addView(productView);
        
        contentLayout.addView(productLayout);

        //应扣金额

        LinearLayout deductionAmountLayout = new LinearLayout(this);
        LinearLayout.LayoutParams deductionAmountLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        deductionAmountLayoutParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        deductionAmountLayout.setLayoutParams(deductionAmountLayoutParams);
        deductionAmountLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        deductionAmountLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        ImageView phoneIconImage = new ImageView(this);
        LinearLayout.LayoutParams phoneIconImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15));
        phoneIconImage.setLayoutParams(phoneIconImageParams);
        phoneIconImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_money_icon", "drawable"));
        deductionAmountLayout.addView(phoneIconImage);
        
        TextView deductionAmountTitle = new TextView(this);
        
        LinearLayout.LayoutParams deductionAmountTitleParams = new LinearLayout.LayoutParams( -2, -2);
        deductionAmountTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
        deductionAmountTitle.setLayoutParams(deductionAmountTitleParams);
        deductionAmountTitle.setText(ResourceTool.GetResourceId(this, "unicom_paidamount_title", "string"));
        deductionAmountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        deductionAmountTitle.setTextColor(Color.parseColor("#666666"));
        deductionAmountLayout.addView(deductionAmountTitle);
     
        moneyView = new TextView(this);
        moneyView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        moneyView.setTextColor(Color.parseColor("#ff6600"));
        moneyView.setGravity(Gravity.RIGHT);
        moneyView.setText(money +getString(ResourceTool.GetResourceId(this, "unicom_yuan", "string")));
        deductionAmountLayout.addView(moneyView);
        contentLayout.addView(deductionAmountLayout);
        
        // 开发商电话
 
        LinearLayout developerPhoneLayout = new LinearLayout(this);
        LinearLayout.LayoutParams developerPhoneLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        developerPhoneLayoutParams .setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        developerPhoneLayout.setLayoutParams(developerPhoneLayoutParams);
        developerPhoneLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        developerPhoneLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        ImageView phoneImage = new ImageView(this);
        LinearLayout.LayoutParams phoneImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15));
        phoneImage.setLayoutParams(phoneImageParams);
        phoneImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
        developerPhoneLayout.addView(phoneImage);
        
        TextView developerPhoneTitle = new TextView(this);
        
        LinearLayout.LayoutParams developerPhoneTitleParams = new LinearLayout.LayoutParams( -2, -2);
        developerPhoneTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
        developerPhoneTitle.setLayoutParams(developerPhoneTitleParams);
        developerPhoneTitle.setText(ResourceTool.GetResourceId(this, "unicom_developers_service_phonenum", "string"));
        developerPhoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        developerPhoneTitle.setTextColor(Color.parseColor("#666666"));
        developerPhoneLayout.addView(developerPhoneTitle);
     
        developerPhoneView = new TextView(this);
        developerPhoneView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        developerPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        developerPhoneView.setTextColor(Color.BLACK);
        developerPhoneView.setGravity(Gravity.RIGHT);
        developerPhoneView.setText(developerPhone);
        developerPhoneLayout.addView(developerPhoneView);
        contentLayout.addView(developerPhoneLayout);

        //服务电话
 
        LinearLayout servicePhoneLayout = new LinearLayout(this);
        LinearLayout.LayoutParams servicePhoneLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        servicePhoneLayoutParams .setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        servicePhoneLayout.setLayoutParams(servicePhoneLayoutParams);
        servicePhoneLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        servicePhoneLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        ImageView servicePhoneImage = new ImageView(this);
        LinearLayout.LayoutParams servicePhoneImageParams = new LinearLayout.LayoutParams( DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15));
        servicePhoneImage.setLayoutParams(servicePhoneImageParams);
        servicePhoneImage.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
        servicePhoneLayout.addView(servicePhoneImage);
        
        TextView servicePhoneTitle = new TextView(this);
        
        LinearLayout.LayoutParams servicePhoneTitleParams = new LinearLayout.LayoutParams( -2, -2);
        servicePhoneTitleParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
        servicePhoneTitle.setLayoutParams(servicePhoneTitleParams);
        servicePhoneTitle.setText(ResourceTool.GetResourceId(this, "unicom_service_phonenum", "string"));
        servicePhoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        servicePhoneTitle.setTextColor(Color.parseColor("#666666"));
        servicePhoneLayout.addView(servicePhoneTitle);
     
        servicePhoneView = new TextView(this);
        servicePhoneView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        servicePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        servicePhoneView.setTextColor(Color.BLACK);
        servicePhoneView.setGravity(Gravity.RIGHT);
        servicePhoneView.setText(servicePhone);
        servicePhoneLayout.addView(servicePhoneView);
        contentLayout.addView(servicePhoneLayout);
        
        LinearLayout verifyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams verifyLayoutParams = new LinearLayout.LayoutParams( -1, -2);
        verifyLayoutParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        verifyLayout.setLayoutParams(verifyLayoutParams);
        verifyLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        verifyLayout.setOrientation(LinearLayout.VERTICAL);
        verifyLayout.setVisibility(View.GONE);
        
        verifyHintView = new TextView(this);
        verifyHintView.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        verifyHintView.setTextColor(Color.parseColor("#666666"));
        verifyHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        verifyLayout.addView(verifyHintView);
        
        LinearLayout verifyInputLayout = new LinearLayout(this);
        verifyInputLayout.setLayoutParams(new LinearLayout.LayoutParams( -1, -2));
        verifyInputLayout.setVisibility(View.GONE);
        
        TextView verifyLeft = new TextView(this);
        verifyLeft.setLayoutParams(new LinearLayout.LayoutParams( -2, -2));
        verifyLeft.setText(ResourceTool.GetResourceId(this, "unicom_please_enter_verificationcode", "string"));
        verifyLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        verifyLeft.setTextColor(Color.parseColor("#666666"));
        verifyLeft.setVisibility(View.GONE);
        verifyInputLayout.addView(verifyLeft);
        
        verifyCodeInput = new EditText(this);
        verifyCodeInput.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 100), -2));
        verifyCodeInput.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
        verifyCodeInput.setVisibility(View.GONE);
        verifyInputLayout.addView(verifyCodeInput);
        verifyLayout.addView(verifyInputLayout);
        contentLayout.addView(verifyLayout);
        
        // 确认购买按钮
        payButton = new Button(this);
        LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams( -1, DensityUtil.dipToPx(this, 50));
        payButtonParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        payButton.setLayoutParams(payButtonParams);
        payButton.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_payment_button", "drawable"));
        payButton.setText(ResourceTool.GetResourceId(this, "unicom_confirm_purchase", "string"));
        payButton.setTextColor(Color.WHITE);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0F);
        contentLayout.addView(payButton);
        
        scrollView.addView(contentLayout);
    	rootLayout.addView(scrollView);
    }
    // The layout is set before the environment checks, so any error below is reported over the
    // confirmation screen.
    setContentView(rootLayout);
    DataTool.softStartTime = 0;
    // The remaining checks run in order (network, SIM operator, amount parse, amount cap, then the
    // monthly and daily quotas). The first failure posts an error and returns, so no click
    // listener is attached to payButton and the purchase cannot be started.
    if (!PhoneBaseUtil.isConnectingToInternet(this)) {
    	showError(getString(ResourceTool.GetResourceId(this, "unicom_nonet", "string")));
    	return;
	}
    // getSimOperator can return null or an empty string; null is rejected explicitly, and any
    // value other than the two accepted codes is rejected as well.
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    String simOperator = telephonyManager.getSimOperator();
    if (simOperator!=null) {
    	if(("46001".equals(simOperator)|| "46006".equals(simOperator))) {

    	}else{
    		showError(getString(ResourceTool.GetResourceId(this, "unicom_wrong_payment_number", "string")));
    		return;
		}
	}else{
		showError(getString(ResourceTool.GetResourceId(this, "unicom_wrong_payment_number", "string")));
		return;
	}
	// A money extra that Float.valueOf cannot parse is rejected here, so the quota code below only
	// sees parseable amounts.
	float payMoney = 0;
	try
	{
		payMoney = Float.valueOf(money).floatValue();
	}
	catch (NumberFormatException e)
	{
		e.printStackTrace();
		showError(getString(ResourceTool.GetResourceId(this, "unicom_money_error", "string")));
		return;
	}
    // Any amount above 50 yuan is rejected with the daily-quota message, before the stored quotas
    // are consulted.
    if (payMoney > 50) {
    	showError(getString(ResourceTool.GetResourceId(this, "unicom_over_day_quota", "string")));
    	return;
	}
    // Listeners are attached only after every check passes; this is what gates the purchase
    // button.
    verifyCodeInput.setKeyListener(new PhoneInputKeyListener(this));
    payButton.setOnClickListener(new PayButtonClickListener(this));
    progressDialog = new ProgressDialog(this);
    // The period keys concatenate digits with no separator: monthValue is the year followed by
    // Calendar.MONTH, which counts from 0, and dayValue appends the day of month. They are
    // compared only for equality with the stored pay_month and pay_day values.
    Calendar localCalendar = Calendar.getInstance();
    int year = localCalendar.get(Calendar.YEAR);
    int month = localCalendar.get(Calendar.MONTH);
    int day = localCalendar.get(Calendar.DAY_OF_MONTH);
    String monthValue = String.valueOf(year) + String.valueOf(month);
    String dayValue = monthValue + day;
    // These reads and writes go through ResourceTool, while the quota defaults above were seeded
    // through DataTool.
    String payMonth = ResourceTool.getShareData(this, "pay_month");
    if (payMonth.equals(monthValue)) {
    	int payedMonthMoney = ResourceTool.getIntShareData(this, "payed_month_money");
    	int monthQuota = ResourceTool.getIntShareData(this, "month_quota");
    	Float floatValue = Float.valueOf(money);
    	// The amount is converted to hundredths and added to what was already spent. For example
    	// money "2.5" with payed_month_money 1000 gives (int)(250 + 1000) = 1250, which is then
    	// compared with month_quota.
    	int newMonthMoney = (int)(100*floatValue+payedMonthMoney);
    	if (newMonthMoney > monthQuota) {
        	showError(getString(ResourceTool.GetResourceId(this, "unicom_over_month_quota", "string")));
        	return;
		}
    	// Reuses payMonth to hold the stored pay_day value. The daily check runs only when the
    	// stored month matches the current month.
    	payMonth = ResourceTool.getShareData(this, "pay_day");
        if (payMonth.equals(dayValue)) {
        	int payedDayMoney = ResourceTool.getIntShareData(this, "payed_day_money");
        	int dayQuota = ResourceTool.getIntShareData(this, "day_quota");
        	int newDayMoney = (int)(100*floatValue+payedDayMoney);
        	if (newDayMoney > dayQuota) {
        		showError(getString(ResourceTool.GetResourceId(this, "unicom_over_day_quota", "string")));
            	return;
    		}
		}else{
			// A new day in the same month clears only the daily total; the monthly total is kept.
			ResourceTool.setIntShareData(this, "payed_day_money", 0);
		}
    }else{
    	// A new month, or no stored month, clears both running totals. Neither pay_month nor
    	// pay_day is written in this method.
    	ResourceTool.setIntShareData(this, "payed_month_money", 0);
		ResourceTool.setIntShareData(this, "payed_day_money", 0);
    }
  }

  // 短信内容：定长字段（左侧补空格）加渠道签名
  final String buildSmsContent(){
  	// A local SDKVer shadows the class constant of the same value. Each field is left-padded with
  	// spaces to a fixed width: 3 for the version, 50 for the order number, 15 each for subscriber
  	// and terminal id, 10 for the money. A value already at or above its width is kept whole, not
  	// truncated.
  	String SDKVer = "1";
  	String temp = SDKVer;
  	if (temp.length() < 3) {
  		int space_count = 3-temp.length();
  		for (int i = 0; i < space_count; i++) {
  			temp = " " + temp;
  		}
  		SDKVer = temp;
  	}
  	// Example: an order number of 10 characters gets 40 leading spaces, making 50.
  	temp = merchantOrderNo;
  	if (temp.length() < 50) {
  		int space_count = 50-temp.length();
  		for (int i = 0; i < space_count; i++) {
  			temp = " " + temp;
  		}
  	}
  	String orderNo = temp;
  	// The subscriber id is read at send time, so the SMS carries the SIM that is present when
  	// sendPaySms runs.
  	temp = PhoneBaseUtil.getSubscriberId(this);
  	if (temp.length() < 15) {
  		int space_count = 15-temp.length();
  		for (int i = 0; i < space_count; i++) {
  			temp = " " + temp;
  		}
  	}
  	String SUBSCRIBER_ID = temp;
  	temp = PhoneBaseUtil.getDeviceId(this);
  	if (temp.length() < 15) {
  		int space_count = 15-temp.length();
  		for (int i = 0; i < space_count; i++) {
  			temp = " " + temp;
  		}
  	}
  	String TERMINAL_ID = temp;
  	// Example: money "2.5" becomes seven spaces followed by "2.5".
  	temp = money;
  	if (temp.length() < 10) {
  		int space_count = 10-temp.length();
  		for (int i = 0; i < space_count; i++) {
  			temp = " " + temp;
  		}
  	}
  	String payMoney = temp;
  	// The fixed "0" context field and the "20" prefix appear both in the signed text and in the
  	// sent text.
  	String S_CONTEXT_1 = "0";
  	// The signature input uses the trimmed values, so padding is not signed. For version "1",
  	// order "A", ids "I" and "T" and money "2.5", the signed text is "201AIT2.50".
  	StringBuilder sb = new StringBuilder("20");
  	sb.append(SDKVer.trim());
  	sb.append(orderNo.trim());
  	sb.append(SUBSCRIBER_ID.trim());
  	sb.append(TERMINAL_ID.trim());
  	sb.append(payMoney.trim());
  	sb.append(S_CONTEXT_1);
  	String preContext = sb.toString();
  	// The channel signature comes from PurSecurityIF over the unpadded text and is appended at the
  	// end of the padded message.
  	String signByChannel = PurSecurityIF.getSignByChannel(preContext);
  	// The sent body repeats the same fields in the same order but with their padding, so the
  	// receiver can split it by fixed offsets before the signature.
  	sb = new StringBuilder("20");
  	sb.append(SDKVer);
  	sb.append(orderNo);
  	sb.append(SUBSCRIBER_ID);
  	sb.append(TERMINAL_ID);
  	sb.append(payMoney);
  	sb.append(S_CONTEXT_1);
  	sb.append(signByChannel);

  	return sb.toString();
  }
  
/**
 * These runnables and the handler are built in field initializers with a reference to this
 * activity, so they exist before onCreate and can be used by its early error paths.
 */
Runnable payRequestRunnable = new ActivityPayRequestTask(this);
  Runnable startPayRunnable = new ActivityStartPayTask(this);
  Handler handler = new ActivityMessageHandler(this);
  Runnable queryRunnable  = new ActivityQueryRequestTask(this);
  /**
   * Errors are posted as PAY_REQUEST_FAILED with the text in obj rather than shown directly, so
   * this can be called from worker threads as well as onCreate.
   */
  final void showError(String msg)
  {
	  Message message = new Message();
	  message.what = ActivityMessageHandler.PAY_REQUEST_FAILED;
	  message.obj = msg;
	  handler.sendMessage(message);
  }

public static final int EXIT = 2;
/**
 * Handles the screen started for a payment outcome. Success and timeout always finish with code
 * 1000. A failure finishes only when the returned "result" is EXIT, and a missing extra counts as
 * EXIT. Any other value unregisters the SMS receiver and stays open for another try.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode==SUCCESS_REQUESTCODE) {
		Intent intent = new Intent();
		intent.putExtra("resultCode", RESULT_SUCCESS);
		String pay_success = getResources().getString(ResourceTool.GetResourceId(this, "unicom_pay_success", "string"));
		intent.putExtra("resultStr", pay_success);
		// The result code is 1000 on every path; the outcome travels in the "resultCode" extra.
		setResult(1000, intent);
		finish();
	}else if(requestCode==FAILD_REQUESTCODE){
		// A null data intent would throw here, so the failure screen must always return an intent.
		int resultKey = data.getIntExtra("result", EXIT);
        switch (resultKey) {
        	case EXIT:
        		Intent intent = new Intent();
        		intent.putExtra("resultCode", RESULT_FALSE);
        		String pay_exit = getResources().getString(ResourceTool.GetResourceId(this, "unicom_pay_faild", "string"));
        		intent.putExtra("resultStr", pay_exit);
        		setResult(1000, intent);
        		finish();
                break;
            default:
            	// unregisterReceiver throws if the receiver is no longer registered; the exception
            	// is caught and only printed.
            	if (smsReceiver!=null) {
            		try
    				{
            			unregisterReceiver(smsReceiver);
    				}
            		catch (Exception e)
    				{
    					e.printStackTrace();
    				}
				}
            	backEnabled = true;
                break;
        }
	}else if(requestCode==TIMEOUT_REQUESTCODE){
		// progressDialog is dismissed only on the timeout path; it exists here because the payment
		// flow can run only after onCreate created it.
		progressDialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("resultCode", RESULT_FALSE);
		String pay_timeout = getResources().getString(ResourceTool.GetResourceId(this, "unicom_pay_faild", "string"));
		intent.putExtra("resultStr", pay_timeout);
		setResult(1000, intent);
		finish();
	}
}


protected static String access_token;
  
  /**
   * Asks whether to retry a failed network request, and the dialog can only be closed through its
   * buttons. The positive button gets ExitResultDialogListener and the negative button gets
   * PhoneNumberDialogListener.
   */
  @SuppressWarnings("deprecation")
public void showHttpAgainDialog()
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(ResourceTool.GetResourceId(this, "unicom_prompt", "string"));
    alertDialogBuilder.setMessage(ResourceTool.GetResourceId(this, "unicom_netagain", "string"));
    
    alertDialogBuilder.setPositiveButton(ResourceTool.GetResourceId(this, "unicom_again", "string"), new ExitResultDialogListener(this));

    alertDialogBuilder.setNegativeButton(ResourceTool.GetResourceId(this, "unicom_back", "string"), new PhoneNumberDialogListener(this));
    
    AlertDialog alertDialog = alertDialogBuilder.create();
    // Both outside touches and the back key are disabled, so the user must choose one of the two
    // buttons.
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.setCancelable(false);
    // Showing a dialog on a finishing activity can fail with a window token error, so it is
    // skipped in that case.
    if (!isFinishing()) {
      alertDialog.show();
    }
  }

  /**
   * The back key always ends the activity with RESULT_FALSE and the "no payment" message, and the
   * event is consumed. Other keys fall through to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
    	Intent intent = new Intent();
    	intent.putExtra("resultCode", RESULT_FALSE);
    	String pay_back = getResources().getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_no_payment_return", "string"));
    	intent.putExtra("resultStr", pay_back);
    	setResult(1000, intent);
    	finish();
      return true;
      }
    return super.onKeyDown(keyCode, event);
  }

  // 发送支付请求，结果交给handler处理
  void sendPayRequest()
  {
    // Blocking network call: this must run on a worker thread, since Android rejects network I/O
    // on the main thread.
    DataTool.writeStartLog("1008 \u5f00\u59cb\u652f\u4ed8\u8bf7\u6c42");
    // The reply string is posted as WAIT_MSG_REQUEST_SUCCESS whatever it contains, so the handler
    // decides how to treat an empty or failed result.
    String result = HttpUtil.SendHttpPost(url, "3002", payJson.toString(), paySign);
    Message message = new Message();
    message.what = ActivityMessageHandler.WAIT_MSG_REQUEST_SUCCESS;
    message.obj = result;
    handler.sendMessage(message);
  }

  /**
   * Reads a reply shaped as {"signature": ..., "data": "<JSON string>"}. The data string is parsed
   * a second time, and the signature is verified over resultCode followed by resultDescription.
   * For example "0000" and "ok" are checked as "0000ok". Only a verified "0000" moves the flow on
   * with SEND_PAY_REQUEST. A verified non-zero code reports its description, and a failed
   * signature reports a sign-check error. Malformed JSON does not report an error; it sends
   * REQUEST_PAY instead.
   */
  void parseCheckResult(String result)
  {
    JSONTokener tokener = new JSONTokener(result);
    try
    {
      JSONObject json = new JSONObject(tokener);
      String signature = json.getString("signature");
      String data = json.getString("data");
      JSONObject dataJson = (JSONObject) new JSONTokener(data).nextValue();
      String resultCode = dataJson.getString("resultCode");
      String resultDescription = dataJson.getString("resultDescription");
      if (PurSecurityIF.getSignMd5Check(resultCode + resultDescription, signature)) {
        if ("0000".equals(resultCode)) {
          handler.sendEmptyMessage(ActivityMessageHandler.SEND_PAY_REQUEST);
          return;
        }
        showError(resultDescription);
        return;
      }
      showError(getString(ResourceTool.GetResourceId(this, "unicom_verification_sign_faild", "string")));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      handler.sendEmptyMessage(ActivityMessageHandler.REQUEST_PAY);
    }
  }

  // 注册发送回执广播后发送计费短信，并启动等待线程
  void sendPaySms()
  {
    // Each new SMS attempt restarts the query retry budget.
    retryCount = 0;
    // A fresh receiver is registered for every send, and it must be registered before
    // sendTextMessage so the sent-status broadcast is not missed.
    smsReceiver = new SmsSendReceiver(this);
    IntentFilter filter = new IntentFilter("lab.example.sms.send");
    // With the highest common priority, this receiver is offered the ordered sent-status broadcast
    // before lower-priority ones.
    filter.setPriority(1000);
    registerReceiver(smsReceiver, filter);
    // Both PendingIntents use request code 0 but different actions, so they stay distinct. Only
    // the sent action has a registered receiver here.
    PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("lab.example.sms.send"), 0);
    PendingIntent deliveryIntent = PendingIntent.getBroadcast(this, 0, new Intent("lab.example.sms.delivery"), 0);
    SmsManager smsManager = SmsManager.getDefault();
    // Requires the SEND_SMS permission. The body is built at this moment from the current order,
    // SIM, device and amount.
    smsManager.sendTextMessage(smsDestination, null, buildSmsContent(), sentIntent, deliveryIntent);
    // The flags are cleared after the send call but before the timeout thread starts.
    payFinished = false;
    smsReceived = false;
    // The timeout task runs on its own thread, so it must reach the UI only through the handler.
    new Thread(new ActivityTimeoutTask(this)).start();
  }

  /**
   * Verifies the signed payment reply with the same envelope and signature rule as
   * parseCheckResult, but keeps the signature and raw data in fields. A verified "0000" posts
   * SMS_SEND_SUCCESS. Every other outcome, including malformed JSON, posts SMS_SEND_FAILD with a
   * message in obj, and each failure path also writes an end-log entry.
   */
  void parsePayResult(String result)
  {
    JSONTokener tokener = new JSONTokener(result);
    try
    {
      JSONObject json = new JSONObject(tokener);
      responseSignature = json.getString("signature");
      responseData = json.getString("data");
      JSONObject dataJson = (JSONObject) new JSONTokener(responseData).nextValue();
      String resultCode = dataJson.getString("resultCode");
      String resultDescription = dataJson.getString("resultDescription");
      if (PurSecurityIF.getSignMd5Check(resultCode + resultDescription, responseSignature)) {
        if (resultCode.equals("0000")) {
          DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u6210\u529f");
          // A success writes its end-log entry and then flushes the whole log before notifying the
          // handler.
          DataTool.writeAllEndLog();
          handler.sendEmptyMessage(ActivityMessageHandler.SMS_SEND_SUCCESS);
          return;
        }
        DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
        Message message = new Message();
        message.what = ActivityMessageHandler.SMS_SEND_FAILD;
        // The failure text combines a fixed prefix with the server's code and description,
        // separated by a comma.
        message.obj = "\u9519\u8bef\u4ee3\u7801\uff1a" + resultCode + "," + resultDescription;
        handler.sendMessage(message);
        return;
      }
      DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
      Message message = new Message();
      message.what = ActivityMessageHandler.SMS_SEND_FAILD;
      message.obj = "\u652f\u4ed8\u5931\u8d25\uff0c\u9a8c\u7b7e\u5931\u8d25";
      handler.sendMessage(message);
    }
    catch (JSONException e)
    {
      DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
      e.printStackTrace();
      Message message = new Message();
      message.what = ActivityMessageHandler.SMS_SEND_FAILD;
      // A parse failure is reported with the network-check resource string, not the raw reply.
      message.obj = getResources().getString(ResourceTool.GetResourceId(this, "unicom_check_device_net", "string"));
      handler.sendMessage(message);
    }
  }

  // 解析支付结果查询：成功或失败时保存号码与有效期，结果未定时最多重查5次
  void parseQueryResult(String result)
  {
    // The signature here covers six fields concatenated in order: resultCode, resultDescription,
    // payResult, payResultDesc, mobile and validityTime. getString throws JSONException if any of
    // them is missing, and the catch block treats that like an unreadable reply.
    JSONTokener tokener = new JSONTokener(result);
    try
    {
      JSONObject json = new JSONObject(tokener);
      responseSignature = json.getString("signature");
      responseData = json.getString("data");
      JSONObject dataJson = (JSONObject) new JSONTokener(responseData).nextValue();
      String resultCode = dataJson.getString("resultCode");
      String resultDescription = dataJson.getString("resultDescription");
      // With a verified "0000" result, payResult decides: "0" is success, "-1" is failure, and any
      // other value means the result is not known yet.
      String payResult = dataJson.getString("payResult");
      String payResultDesc = dataJson.getString("payResultDesc");
      String mobile = dataJson.getString("mobile");
      String validityTime = dataJson.getString("validityTime");
      // If the signature does not verify, nothing is stored and SMS_SEND_FAILD is posted, so an
      // unsigned reply cannot change the stored phone number or validity.
      if (PurSecurityIF.getSignMd5Check(resultCode + resultDescription + payResult + payResultDesc + mobile + validityTime, responseSignature)) {
        if (resultCode.equals("0000")) {
          // On success the phone number, the current subscriber id, the validity period and the
          // current time in milliseconds are stored before the handler is told. validityTime must
          // be an integer string for Integer.valueOf.
          if ("0".equals(payResult)) {
            DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u6210\u529f");
            DataTool.writeAllEndLog();
            DataTool.setShareData(this, "phone_number", mobile);
            DataTool.setShareData(this, "imsi", PhoneBaseUtil.getSubscriberId(this));
            DataTool.setIntShareData(this, "period_of_validity", Integer.valueOf(validityTime));
            DataTool.setLongShareData(this, "last_pay_date", System.currentTimeMillis());
            handler.sendEmptyMessage(ActivityMessageHandler.SMS_SEND_SUCCESS);
            return;
          }
          // A definite failure stores the same number, subscriber id, validity and timestamp as a
          // success, then posts the server's payResultDesc as the failure message.
          if ("-1".equals(payResult)) {
            DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25," + payResultDesc);
            DataTool.writeAllEndLog();
            DataTool.setShareData(this, "phone_number", mobile);
            DataTool.setShareData(this, "imsi", PhoneBaseUtil.getSubscriberId(this));
            DataTool.setIntShareData(this, "period_of_validity", Integer.valueOf(validityTime));
            DataTool.setLongShareData(this, "last_pay_date", System.currentTimeMillis());
            Message message = new Message();
            message.what = ActivityMessageHandler.SMS_SEND_FAILD;
            message.obj = payResultDesc;
            handler.sendMessage(message);
            return;
          }
          // A pending result is queried again 2000 ms later while retryCount < 5. Since this
          // method does not change the counter, the bound takes effect only if the
          // QUERY_PAY_RESULT handling increments it.
          if (retryCount < 5) {
            handler.sendEmptyMessageDelayed(ActivityMessageHandler.QUERY_PAY_RESULT, 2000L);
            return;
          }
          // Once the retry budget is spent, a pending result is reported as a failure without
          // writing an end-log entry.
          Message message = new Message();
          message.what = ActivityMessageHandler.SMS_SEND_FAILD;
          message.obj = "\u652f\u4ed8\u5931\u8d25\uff0c\u83b7\u53d6\u652f\u4ed8\u7ed3\u679c\u5931\u8d25";
          handler.sendMessage(message);
          return;
        }
        DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
        Message message = new Message();
        message.what = ActivityMessageHandler.SMS_SEND_FAILD;
        message.obj = "\u9519\u8bef\u4ee3\u7801\uff1a" + resultCode + "," + resultDescription;
        handler.sendMessage(message);
        return;
      }
      DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
      Message message = new Message();
      message.what = ActivityMessageHandler.SMS_SEND_FAILD;
      message.obj = "\u652f\u4ed8\u5931\u8d25\uff0c\u9a8c\u7b7e\u5931\u8d25";
      handler.sendMessage(message);
    }
    catch (JSONException e)
    {
      DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
      e.printStackTrace();
      // Unreadable replies use the same 2000 ms retry while retryCount < 5. When the budget is
      // spent, they are reported with a connection-error message instead.
      if (retryCount < 5) {
        handler.sendEmptyMessageDelayed(ActivityMessageHandler.QUERY_PAY_RESULT, 2000L);
      } else {
        Message message = new Message();
        message.what = ActivityMessageHandler.SMS_SEND_FAILD;
        message.obj = "\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
        handler.sendMessage(message);
      }
    }
  }
}
