/*
 * Shows a terms-and-conditions screen as its own activity and passes the user's choice back to a
 * caller. show runs on an instance that is never displayed: it stores the callback in
 * ADDMainScreen under an id and starts a new activity with that id. The new activity's onCreate
 * takes the callback back out and builds the screen in showTC. Accept sends status 1 and Cancel
 * sends 0 through CommMgr, with this activity as the notify target, and Notify passes the status
 * on to the callback. One progress dialog shows while the request runs and is dismissed on the
 * reply or when the activity stops.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;

import java.util.HashMap;

public class ADDTAndC extends Activity implements IDevTAndC,INotify {


  private LinearLayout _rootfm;
  private LinearLayout _lytfm;
  private LinearLayout _headerfm;
  private LinearLayout _fm;
  private LinearLayout _footerfm;
  private LinearLayout _Adsfm;
  /**
   * Each ButtonOnClickListener sets this to the enclosing activity, and Notify finishes the
   * activity through it, so it is set only after showTC has created the buttons.
   */
  ADDTAndC _activity;
  ICallBack _callBack;
  ProgressDialog _progressdialog;
  
  ADDContainer _container;

  public void show(){

    // The callback cannot travel in the intent, so it is stored under an id, and onCreate of the
    // launched instance uses that id to take it back out.
    int id= ADDMainScreen.put(_callBack);
    
    Activity _act;
    
    // Launches from the active layout's screen activity when a layout is active, and from the
    // app's main activity otherwise.
    if(Application.getTheLM().getActiveLayout()!=null){
    	ADDContainer _container=(ADDContainer)Application.getTheLM().getActiveLayout().getContainer();
    	_act=_container.screen.getScreenActivity();    	
    }
    else{
    	_act=ADDApp.getTheApp().getActivity();
    }
    
    Intent intent = new Intent(_act.getBaseContext(), ADDTAndC.class);
    // NEW_TASK lets the activity start from a base context instead of an activity; NO_HISTORY
    // keeps the screen off the back stack once the user leaves it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.putExtra("id", id);
    _act.getBaseContext().startActivity( intent );
  }

  public void setCallback (ICallBack cb){
    _callBack = cb;

  }

  public void showTC() {

    // Reads the attributes of the current event, or of the master event when the current event id
    // is not positive; if the map is empty, the message and title stay blank.
    HashMap map = ActionRequestLocal.getEventAttributes(Application.getCurrentEventId() > 0 ? Application.getCurrentEventId() : Application.getMasterEventId());
    String url="";
    String title="";

    if(!map.isEmpty()){
    url=map.get("TNCMESSAGE").toString();
    title=map.get("TNCTITLE").toString();
    }

    // Builds the screen from top to bottom: header image, title bar, content area, sponsor strip
    // and footer. Only the content frame has weight 1, so it takes whatever height the others
    // leave.
    _rootfm = new LinearLayout(this);
    _rootfm.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT, 1);
     _rootfm.setLayoutParams(containerParams);

    _headerfm = new LinearLayout(this);
    _headerfm.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
    _headerfm.setLayoutParams(headerParams);

    _rootfm.addView(_headerfm);

    _lytfm = new LinearLayout(this);
    _lytfm.setOrientation(LinearLayout.VERTICAL);
    _lytfm.setBackgroundColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);
    _rootfm.addView(_lytfm);

    _fm = new LinearLayout(this);
    _fm.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    panelParams.gravity = Gravity.CENTER;
    _fm.setLayoutParams(panelParams);

    FrameLayout _sv = new FrameLayout(this);
    _sv.addView(_fm);
    _sv.setVerticalScrollBarEnabled(false);

    LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
    svParams.gravity = Gravity.CENTER;
    _sv.setLayoutParams(svParams);
    _rootfm.addView(_sv);

    _Adsfm = new LinearLayout(this);
    _Adsfm.setOrientation(LinearLayout.VERTICAL);
    _rootfm.addView(_Adsfm);


    _footerfm = new LinearLayout(this);

    LinearLayout.LayoutParams footerParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
    footerParams.gravity=Gravity.CENTER_HORIZONTAL;
    _footerfm.setLayoutParams(footerParams);
    _footerfm.setOrientation(LinearLayout.VERTICAL);
    _footerfm.setGravity(Gravity.CENTER_HORIZONTAL);
    _rootfm.addView(_footerfm);



    setTitle("", "header.png");
    setLytTitle(title);

    setFooter(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetAppfooter(),null);
    showAds(null, "sponsor.png");

    TextView hyperlinkField = new TextView(this);
    // TNCMESSAGE is rendered as HTML, and the link movement method makes the links in it tappable.
    hyperlinkField.setText(Html.fromHtml(url));
    hyperlinkField.setMovementMethod(LinkMovementMethod.getInstance());

    _fm.addView(new TextView(this));
    _fm.addView(hyperlinkField);
    _fm.addView(new TextView(this));


    // The buttons are twice 120 dp wide, so if getPxlFromDpi(120) gives 180 px they are 360 px
    // wide; their text is 18 sp.
    int[] Specifications = { ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120), 18};

    int buttonWidth = Specifications[0];
    int fontSize = Specifications[1];

    LinearLayout _actionfm = new LinearLayout(this);
    _actionfm.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(-3, LinearLayout.LayoutParams.WRAP_CONTENT);

    btnParams.gravity= Gravity.CENTER;

    Button btnAccept = new Button(this);
    btnAccept.setLayoutParams(btnParams);
    btnAccept.setWidth(buttonWidth*2);
    btnAccept.setText("Accept");
    btnAccept.setOnClickListener(new ButtonOnClickListener());
    btnAccept.setTextSize(fontSize);
    btnAccept.setGravity(Gravity.CENTER);
    // The tags are the status sent on click, "1" for Accept and "0" for Cancel, and
    // ButtonOnClickListener parses them back to int.
    btnAccept.setTag("1");

    Button btnCancel = new Button(this);
    btnCancel.setLayoutParams(btnParams);
    btnCancel.setText("Cancel");
    btnCancel.setOnClickListener(new ButtonOnClickListener());
    btnCancel.setWidth(buttonWidth*2);
    btnCancel.setTextSize(fontSize);
    btnCancel.setGravity(Gravity.CENTER);
    btnCancel.setTag("0");


    _actionfm.addView(btnAccept);
    _actionfm.addView(btnCancel);


    _fm.addView(_actionfm);

    this.setContentView(_rootfm,containerParams);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    
    // This is the id that show put in the intent; the callback is removed from ADDMainScreen and
    // kept here for Notify.
    int id= getIntent().getExtras().getInt("id");
    this._callBack= (ICallBack)ADDMainScreen.remove(id);
   
    try {
        // Registers this instance with the app; if that fails, the error is only printed and the
        // screen is still built.
        ADDApp.getTheApp().setTnCActivity(this);   

    } catch (Exception e1) {
      e1.printStackTrace();
    }

    showTC();

  }
  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
    // Rebuilds the whole view tree for the new configuration, because showTC creates fresh panels
    // each time instead of reusing the old ones.
    showTC();
  }
  @Override
  public void onStop() {

    stopProgress();

    super.onStop();
  }


  /**
   * Dismisses the dialog only if it exists and is showing; exceptions are reported and printed,
   * not rethrown.
   */
  public void stopProgress(){
    try{
      if (_progressdialog != null){
        if(_progressdialog.isShowing()) {
          _progressdialog.dismiss();
        }

      }

    }
    catch(Exception e){RenvoliaException.InnerException(e);e.printStackTrace();}
  }


  class ButtonOnClickListener implements View.OnClickListener
  {
    ButtonOnClickListener()
    {
      super();
      ADDTAndC.this._activity=ADDTAndC.this;

    }
    public void onClick(View v)
    {

      // The tag string is parsed to the int status, so any new button needs a numeric tag.
      String cookie=v.getTag().toString();
      int status=Integer.parseInt(cookie.toString());
      saveTnCStatus(status);

    }

  }



  public void showAds(String text, String img){
    // Loads the named image from resources, scales it to height 40 through ADDUtil and wraps it in
    // a layout that addAds puts in the sponsor strip.
    Bitmap bmp=BitmapFactory.decodeResource(getResources(), ADDUtil.getResource(img));
    LinearLayout mgr=new LinearLayout(ADDApp.getTheApp().getActivity().getApplicationContext());

    bmp=ADDUtil.ScaleByHeight(bmp, 40);

    ImageView imageView = new ImageView(ADDApp.getTheApp().getActivity().getApplication());
    imageView.setImageBitmap(bmp);
    imageView.setAdjustViewBounds(true);
    imageView.setScaleType(ImageView.ScaleType.CENTER);

    LinearLayout.LayoutParams lpimg;
    lpimg= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

    imageView.setLayoutParams(lpimg);

    mgr.addView(imageView);

    this.addAds(null, mgr);

  }

  public void addAds(ADDPanel Adpanel, View field){

    // Clears the strip first, so after each call it holds only the newest view.
    _Adsfm.removeAllViews();
    _Adsfm.setBackgroundColor(Color.WHITE);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
    lp.gravity = Gravity.CENTER;

    field.setLayoutParams(lp);


    LinearLayout.LayoutParams AdsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

    _Adsfm.setLayoutParams(AdsParams);

    _Adsfm.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

    AdsParams.gravity = Gravity.CENTER;

    _Adsfm.addView(field);
  }




  public void setTitle(String text, String img){
    String data=text.trim();

    if (data != null){
      Bitmap bmp=null;
      if(img!=null){
        bmp=BitmapFactory.decodeResource(getResources(), ADDUtil.getResource(img));
      }
      // Mode 1 with panel type 0 lays out the header as a 40 dp image only, and its text is not
      // added.
      setHFPanel(_headerfm,data,bmp,0,1,Color.WHITE);

    }

  }

  public void setLytTitle(String text) {

    TextView txtv = new TextView(this);
    txtv.setText(text);
    txtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
    txtv.setTypeface(txtv.getTypeface(), Typeface.BOLD);
    txtv.setTextColor(Color.WHITE);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
    txtv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    lp.gravity = Gravity.CENTER;

    txtv.setLayoutParams(lp);

    txtv.setLines(1);
    txtv.setMaxLines(1);
    txtv.setHorizontalScrollBarEnabled(true);
    txtv.setMarqueeRepeatLimit(1);
    txtv.setInputType(InputType.TYPE_NULL);
    txtv.setSelected(true);
    txtv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    txtv.setLayoutParams(lp);
    _lytfm.addView(txtv);
  }

  public void setFooter(String text, String img) {
    String data= text;
    Application.getTheAM(Application.getMasterEventId()).GetPtAd();
    Bitmap bmp=null;
    // The footer passes no image, so only the text view is added, on a dark gray background.
    setHFPanel(_footerfm, data, bmp,0,2,Color.DKGRAY);
  }

  /**
   * Fills a header or footer container with an image, a text or both. The image is added only when
   * bmp is non-null. The text is added only for panel type 0, outside mode 1, when data is
   * non-null. Both current callers pass panel type 0, with mode 1 for the header and mode 2 for
   * the footer.
   */
  private void setHFPanel(ViewGroup mgr, String data, Bitmap bmp, int panelType,int mode, int bgcolor) {
    TextView tv = new TextView(this);
    if(data!=null){
      tv.setText(data);
    }

    BitmapDrawable bmd= (new BitmapDrawable(bmp));

    // Image view whose height follows the drawable's aspect ratio at the measured width
    ImageView imageView = new ImageView(this) {

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height becomes the width times the drawable's aspect ratio, overriding the
        // 40 dp layout height; for example, a 1080 px width and a 600 x 100 drawable give 180 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * getDrawable().getIntrinsicHeight()
            / getDrawable().getIntrinsicWidth();
        setMeasuredDimension(width, height);
      }

    };
    imageView.setAdjustViewBounds(true);
    imageView.setImageDrawable(bmd);

    if(panelType==0) {

      if(mode==1){
        tv.setTextColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
        lpimg.bottomMargin = 0;
        lpimg.topMargin = 0;
        lpimg.gravity = Gravity.CENTER;
        lpimg.height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
        imageView.setLayoutParams(lpimg);
      }
      else{
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(10f);
        LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lpimg.gravity = Gravity.LEFT;
        lpimg.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
        lpimg.bottomMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
        lpimg.topMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = 0;
        tv.setLayoutParams(lp);

        imageView.setLayoutParams(lpimg);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
      }

    }
    else {
      // For panel types other than 0 the text is only styled and is never added to the container.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT, 0);
      lp.gravity = Gravity.LEFT;
      tv.setPadding(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0), 0, 0, 0);
      tv.setTextColor(Color.WHITE);
      tv.setLayoutParams(lp);
    }

    if(bmp!=null)
    {
      mgr.addView(imageView);
    }

    if((mode==1)&&(panelType==0)){

    }

    else if(panelType==0 && data!=null){
      mgr.addView(tv);
    }

    // The text always gets the background colour, while the container gets it only for panel type
    // 0.
    tv.setBackgroundColor(bgcolor);
    if(panelType==0){
      mgr.setBackgroundColor(bgcolor);
    }
  }

  public void saveTnCStatus(int status){
    try{

      // The dialog stays up until Notify or onStop dismisses it.
      ShowProgress(null);
      // The cookie carries the method name, the status and the event id (the current one if
      // positive, the master one otherwise); Notify uses the cookie to recognise the reply and to
      // get the status back.
      Cookie cookie=new Cookie("CU_SAVE_TANDC_STATUS",null,Integer.valueOf(status),Application.getCurrentEventId() > 0 ? Application.getCurrentEventId() : Application.getMasterEventId());
      // Passing this makes the activity the INotify target that receives the reply.
      CommMgr.execute(false, cookie,"CU_SAVE_TANDC_STATUS", this, new Object[] { status });

    }

    catch(Exception e){
      RenvoliaException.InnerException(e);


    }

  }

  /**
   * Creates the dialog on first use and reuses it afterwards; it is indeterminate, the user cannot
   * cancel it, and it shows "Loading..." when no message is given.
   */
  public void ShowProgress(String msg){
    if(_progressdialog==null)
      _progressdialog= new ProgressDialog(this);
    if(msg==null) msg="Loading...";
    _progressdialog.setMessage(msg);
    _progressdialog.setIndeterminate(true);
    _progressdialog.setCancelable(false);
    _progressdialog.show();
  }
  @Override
  public void Notify(ExecutionContext _ctx, Response _resp) {
    Cookie cookie=(Cookie)_ctx.getCookie();
    // Replies for any other method are ignored.
    if(cookie.getMethod().equals("CU_SAVE_TANDC_STATUS")){
      stopProgress();
      int status=(Integer)cookie.getContext2();
      // Any status other than 1 finishes the activity; in both cases a new progress dialog is
      // shown and the callback receives the status.
      if(status!=1){
        _activity.finish();
      }
      ShowProgress("Downloading, please do not abort. This may take a few moments");
      _callBack.Call(null, status);

    }
  }
}
