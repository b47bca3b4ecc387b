/*
 * Builds and maintains the view tree for one screen panel. The tree is a vertical root that stacks
 * a header strip, an optional ad strip, a title bar with home, sync and side-menu buttons, a body
 * holding the composite views, and a footer. Init runs once from each constructor and picks the
 * body container from the panel type and the container's layout cells. For a drawer-style main
 * panel it also wraps the root in a DrawerLayout whose right-hand ScrollView hosts the side menu.
 * Callers then fill the panel through add/remove, setTitle/setFooter, addAds and the show*
 * methods, some of which post themselves to the application's queue. Header, notification and sync
 * bitmaps are cached in static fields shared by all panels, and ClickHandler dispatches title-bar
 * taps by view tag.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.ui.LayoutCell;

import com.tordetec.MCAA2016.R;

import java.util.Hashtable;

/**
 * This class has the responsibility to build a panel depending on desired configuration.
 */
public class ADDPanel {

    /**
     * Pixel height computed by the header image view's onMeasure in setHFPanel; it stays 0 until
     * that view has been measured at least once.
     */
    private int _headerHeight;

    /**
     * Resource header banners keyed by the activity's configuration orientation value, so setTitle
     * decodes the fallback banner per orientation and then reuses it; being static, the cache is
     * shared by every panel instance.
     */
    private static Hashtable<Integer, Bitmap> _headerbmp = new Hashtable<Integer, Bitmap>();
    /**
     * Notification icon decoded lazily by getNotificationBitmap on its first call and shared by
     * all panels afterwards.
     */
    private static Bitmap _notificationbmp = null;
    /**
     * Idle sync icon, decoded the first time getSyncBitmap is asked for that image name and reused
     * after that.
     */
    private static Bitmap _syncBitmap = null;
    /**
     * In-progress sync icon, decoded the first time getSyncBitmap is asked for that image name and
     * reused after that.
     */
    private static Bitmap _syncInProgressBitmap = null;
    /**
     * Init resets this flag to false; otherwise it is only changed and read through
     * setSyncProgress and getSyncProgress.
     */
    private boolean _syncProgress;
    /*
     * Composite fields related to panel
     */
    int _panelType = 1; // 0->mainpanel
    /**
     * Set by Init from the constructor argument; Init checks it for the values 9 and 2 when
     * deciding the root layout's weight.
     */
    int _compositeType = -1; // composite type id, -1 when not set
    /*
     * Layout fields related to container screen
     */
    private ADDContainer _container;
    /**
     * Right-hand drawer content, created only for drawer-style main panels and null otherwise;
     * ClickHandler checks it before opening the side menu, and the header image's onMeasure
     * rewrites its top margin.
     */
    private ScrollView _drawerLyt;

    /*
     * Layout to hold panel data
     */
    private LinearLayout _rootfm; // to be added in the activity field manager
    /**
     * Holds the DrawerLayout for drawer-style main panels; getRootFieldManager hands this out
     * instead of _rootfm in that case, because _rootfm then lives inside the drawer.
     */
    private LinearLayout _rootDrawer; // to be added in the activity field manager
    /**
     * Cleared and refilled by setTitle; showNotification expects its first child to be the header
     * ImageView that setTitle adds.
     */
    private LinearLayout _headerfm; // holds the image or label at the top
    /**
     * Attached to the root only for main panels (type 0); setFooter clears and refills it.
     */
    private LinearLayout _footerfm; // holds the image or label at the bottom
    /**
     * Ad strip. Init places it under the header when the event's sponsor-on-top setting is on and
     * the layout does not skip ads, otherwise below the body; addAds replaces its content.
     */
    private LinearLayout _Adsfm;
    /**
     * Title bar, attached only for main panels; it holds the layout title from setLytTitle plus
     * the home, sync and side-menu buttons, and showSync sets its height to the button height.
     */
    private LinearLayout _lytfm;
    /**
     * Activity taken from the container's screen in Init; it is the context for every view this
     * panel creates and supplies the resources for bitmap decoding.
     */
    private Activity _Activity;
    /**
     * add, remove, removeAll and scrollfmToTop all act on this view, so its child order is the
     * display order of the composites.
     */
    private LinearLayout fm; // holds the composite entity
    /**
     * Created only when a main panel's body uses a ScrollView, so getActionFM returns null for
     * every other configuration.
     */
    private LinearLayout _actionfm; // holding Actions of Composite

    /**
     * Built lazily by getSyncBitmap as a vertical holder of two small ProgressBars; showSync shows
     * one of them while a sync is in progress.
     */
    private LinearLayout _myProgress = null;
    /*
     * default colors of the panel
     */
    int headerColor = Color.BLUE;
    /**
     * Together with headerColor these defaults apply unless the first constructor overrides them;
     * setTitle paints the header with headerColor and setFooter the footer with footerColor.
     */
    int footerColor = Color.DKGRAY;
    int bodyColor = Color.BLACK;
    /**
     * Guards showNotification so the notification button is added to the header at most once per
     * panel.
     */
    private boolean _notificationvisible = false;
    /**
     * Holds the show argument of the last outermost showSync(boolean, String) call; the internal
     * re-call for show=false is overwritten by the outer assignment.
     */
    private boolean _syncVisible = false;
    /**
     * Set only through the first constructor; combined with panel type 0 it makes Init build the
     * DrawerLayout and makes the header image update the drawer's top margin.
     */
    public boolean _isDrawerLayout = false;
    /**
     * Created by Init only for drawer-style main panels; ClickHandler opens it from the right when
     * the side-menu button is tapped.
     */
    private DrawerLayout drawer;
    /**
     * Title-bar buttons (sync, home, side menu); each is created on the first call to its show
     * method, added to the title bar then, and restyled in place by later calls.
     */
    View _syncView = null;
    View _homeView = null;
    View _slideMenuView = null;
    /**
     * Created by Init only for main panels; it sits first in the body's RelativeLayout, behind the
     * content, with a white background until addWatermark sets an image.
     */
    ImageView _watermarkView = null;
    Object _notificationIcon = null;
    public ADDComposite _compToRedraw = null;
    /**
     * Set to true by the body ScrollView when the user drags or scrolls it; while true,
     * scrollfmToTop leaves the position alone, and callers can reset it with setManuallyScrolled.
     */
    private boolean manuallyScrolled = false;

    /**
     * Only this constructor sets custom colours and the drawer flag; the drawer is actually built
     * only when type is also 0.
     */
    public ADDPanel(int bodyColor, int headerColor, int footerColor, int type, ADDContainer container) {
        _panelType = type;
        this.bodyColor = bodyColor;
        this.headerColor = headerColor;
        this.footerColor = footerColor;
        Init(container, -1, true);
    }

    /**
     * Panel of the given type with default colours and no drawer; the composite type stays -1, so
     * Init applies none of its weight rules.
     */
    public ADDPanel(int type, ADDContainer container) {
        _panelType = type;
        Init(container, -1, false);
    }

    /**
     * Single-composite panel: the panel type keeps its default of 1, so Init adds no header, title
     * bar or footer, and compositeType drives the weight rules.
     */
    public ADDPanel(ADDContainer container, int compositeType) {
        Init(container, compositeType, false);
    }

    public LinearLayout get_headerfm() {
        return _headerfm;
    }

    //getter reference for layout of child composite
    public ViewGroup getFieldManager() {
        return fm;
    }
    /**
     * Null unless Init built the drawer, which needs both the drawer flag and panel type 0.
     */
    public DrawerLayout getDrawer() {
        return drawer;
    }

    public boolean isDrawerLayout() {
        return _isDrawerLayout;
    }

    public boolean isManuallyScrolled() {
        return this.manuallyScrolled;
    }
    public void setManuallyScrolled(boolean manuallyScrolled){
        this.manuallyScrolled = manuallyScrolled;
    }

    //This method shall return references for layout which are added to activity
    public ViewGroup getRootFieldManager() {
        // In the drawer case _rootfm is the DrawerLayout's content child, so the caller must
        // attach _rootDrawer instead; attaching _rootfm as well would give it a second parent.
        if(this._isDrawerLayout && _panelType == 0) {
            return _rootDrawer;
        }
        return _rootfm;

    }

    //This method shall return the reference for header layout
    public ViewGroup getLytHeaderManger() {
        return _lytfm;
    }

    public ViewGroup getAdsFieldManger() {
        return _Adsfm;
    }

    /**
     * Null unless Init created the action row, i.e. a main panel whose body scrolls.
     */
    public ViewGroup getActionFM() {
        return _actionfm;
    }

    /**
     * Returns 0 until the header image has been measured, and changes on every later measure pass.
     */
    public int getHeaderHeight() {
        return _headerHeight;
    }

    /**
     * Method for checking whether the view should be scrollable or not based on its contained composite
     */
    private boolean UseScrollView(ADDContainer container) {
        // Starts true, turns false if any cell holds a composite of type 14 or 1, and is forced
        // back to true if any cell is type 2 or a type-4 menu with style 3. Example: cells of
        // types 1 and 5 give false; types 1 and 2 give true; no cells at all give true.
        boolean val = true;
        boolean hasForm = false;
        for (int i = 0; i < container.getLayout().getLayoutCells()
                .size(); i++) {
            LayoutCell layoutCell = (LayoutCell) container.getLayout().getLayoutCells()
                    .elementAt(i);
            // Any type 14 or 1 cell turns scrolling off, but only provisionally, because the
            // hasForm check after the loop can override it.
            if (layoutCell.getComposite().getCompositeType() == 14
                    || layoutCell.getComposite().getCompositeType() == 1)
                val = false;

            if (layoutCell.getComposite().getCompositeType() == 2)
                hasForm = true;
            else if(layoutCell.getComposite().getCompositeType() == 4) {
                // The cast assumes a type-4 composite's metadata object is a DAOADTMenu; any other
                // Meta type throws ClassCastException.
                DAOADTMenu menu = (DAOADTMenu) layoutCell.getComposite().getDAOADTComposite().Meta;
                if (menu.Menu.Style == 3)
                    hasForm = true;
            }
        }
        // The override holds whatever the cell order, since both flags are only examined after
        // every cell has been scanned.
        if(hasForm == true)
            val = true;
        return val;
    }

    //Weight of the form view in the layout
    private float GetWeightForFormViewInLID(ADDContainer container) {
        container.getLayout().getDAOLayout();
        // Counts cells whose composite type is 14, 1 or 2; other types are skipped except type-4
        // menus, which can end the scan early.
        int compCount = 0;
        float weight = 0;
        for (int i = 0; i < container.getLayout().getLayoutCells()
                .size(); i++) {
            LayoutCell layoutCell = (LayoutCell) container.getLayout().getLayoutCells()
                    .elementAt(i);
            if (layoutCell.getComposite().getCompositeType() == 14
                    || layoutCell.getComposite().getCompositeType() == 1)
            {
                compCount++;

            }
            else if (layoutCell.getComposite().getCompositeType() == 2)
                compCount++;
            else if(layoutCell.getComposite().getCompositeType() == 4) {
                DAOADTMenu menu = (DAOADTMenu) layoutCell.getComposite().getDAOADTComposite().Meta;
                if (menu.Menu.Style == 3)
                {
                    // A style-3 menu returns weight 1 at once, even if two counted cells appeared
                    // earlier in the list.
                    weight = 1.0f;
                    return weight;
                }
            }
        }
        // Two or more counted cells give weight 0, so the root only wraps its content; zero or one
        // gives weight 1, so it shares leftover height. Example: a type-2 and a type-14 cell count
        // 2 and give 0.
        if (compCount >= 2) {
            weight = 0.0f;
        } else {
            weight = 1.0f;
        }
        return weight;
    }

    //checks whether any composite of the layout is a GoToView
    private boolean HasGoToViewComposite(ADDContainer container, int compositeType) {
        container.getLayout().getDAOLayout();
        // Returns true at the first cell whose composite type is 9, and false for an empty cell
        // list.
        boolean isGoToView=false;
        for (int i = 0; i < container.getLayout().getLayoutCells()
                .size(); i++) {
            LayoutCell layoutCell = (LayoutCell) container.getLayout().getLayoutCells()
                    .elementAt(i);
            if (layoutCell.getComposite().getCompositeType() == 9) {
                isGoToView=true;
                break;
            }
        }
        return isGoToView;
    }

    //build the panel as per type
    private void Init(ADDContainer container, int compositeType, boolean isDrawerLayout) {
        // Every basic layout is created up front, so the getters return non-null views even for
        // parts a given panel type never attaches; the action row, drawer and watermark are
        // created only in the cases below.
        _Activity = container.screen.getScreenActivity();
        _compositeType = compositeType;
        fm = new LinearLayout(_Activity);
        _rootfm = new LinearLayout(_Activity);
        _rootDrawer = new LinearLayout(_Activity);
        _headerfm = new LinearLayout(_Activity);// new
        _footerfm = new LinearLayout(_Activity);// new
        _lytfm = new LinearLayout(_Activity);// new
        _Adsfm = new LinearLayout(_Activity);// new
        _isDrawerLayout = isDrawerLayout;
        _syncProgress = false;
        _container = container;

        ViewGroup sv = null;  // this can be either a framelayout or a scrollview


        // Fill width, wrap height and weight 1 let the root share leftover height in its parent;
        // the checks below can lower the weight to 0.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);


        _rootfm.setOrientation(LinearLayout.VERTICAL);

        boolean hasGoToView=false;
        if (_compositeType > 0) {
            if (_compositeType == 9)
            {
                hasGoToView=true;
            }
        }

        // Composite type 9 outside drawer and main panels gets weight 0, so the root shrinks to
        // its content instead of stretching.
        if(hasGoToView && (_isDrawerLayout == false && _panelType != 0))
            containerParams.weight = 0.0f;

        // For composite type 2 the weight comes from GetWeightForFormViewInLID, e.g. 0 when two or
        // more counted cells share the layout.
        if (_compositeType > 0){
            if (_compositeType == 2){
                float weight = GetWeightForFormViewInLID(container);
                containerParams.weight = weight;
            }
        }

        // The same params object is later given to _rootDrawer too, so both roots end up with the
        // same weight.
        _rootfm.setLayoutParams(containerParams);

        // Drawer-style main panel: _rootfm becomes the DrawerLayout's content, a ScrollView on the
        // right becomes the drawer, and both sit inside _rootDrawer.
        if (_isDrawerLayout && _panelType == 0) {
            drawer = new DrawerLayout(_Activity) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // DrawerLayout rejects measure specs that are not EXACTLY, so both specs are
                    // rebuilt as EXACTLY with the size offered by the parent.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
                }
            };
            DrawerLayout.LayoutParams drwLP = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            drawer.setLayoutParams(drwLP);
            // Locked closed, the drawer cannot be swiped open by the user; ClickHandler opens it
            // in code with openDrawer, which the lock does not block.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // Initial top offset of 40 dp plus 25 dp; the header image's onMeasure later replaces
            // it with 25 dp plus the measured header height.
            int topMargin =  ((ADDInfo) (Application.getTheApp().getDeviceInfo()))
                    .getPxlFromDpi(40) + ((ADDInfo) (Application
                    .getTheApp().getDeviceInfo())).getPxlFromDpi(25) ;
            Display display = _Activity.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenheight = display.getHeight();
            // Uses the shorter screen side so the drawer width does not change with orientation:
            // on a 1080x1920 display it is 1080 * 3 / 4 = 810 px.
            if (screenheight < screenWidth)
                screenWidth = screenheight;
            int width = screenWidth * 3 / 4;
            this._drawerLyt = new ScrollView(_Activity);
            DrawerLayout.LayoutParams drawerLP = new DrawerLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            drawerLP.gravity = Gravity.RIGHT;
            drawerLP.topMargin = topMargin;
            this._drawerLyt.setLayoutParams(drawerLP);

            this._drawerLyt.setBackgroundResource(R.drawable.rounded_corner);
            this._rootDrawer.setOrientation(LinearLayout.VERTICAL);
            this._rootDrawer.setLayoutParams(containerParams);
            // Index 0 is the main content and index 1 the drawer, the child order DrawerLayout
            // expects.
            drawer.addView(_rootfm, 0);
            drawer.addView(_drawerLyt, 1);
            this._rootDrawer.addView(drawer);

        }

        // Every panel type lays its body out vertically; only main panels also style the title bar
        // with its horizontal orientation and background colour.
        if (_panelType == 2) {
            fm.setOrientation(LinearLayout.VERTICAL);

        } else if (_panelType == 1) {
            fm.setOrientation(LinearLayout.VERTICAL);

        }
        else if (_panelType == 0) {
            fm.setOrientation(LinearLayout.VERTICAL);
            _lytfm.setOrientation(LinearLayout.HORIZONTAL);
            _lytfm.setBackgroundColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);
        }

        // Applied to fm only when it is not wrapped in a scroll container, i.e. for panel types
        // other than 0.
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        panelParams.gravity = Gravity.CENTER;


        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);

        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);

        LinearLayout.LayoutParams lytfm_Params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(32));

        lytfm_Params.gravity = Gravity.CENTER;
        footerParams.gravity = Gravity.CENTER;
        _headerfm.setLayoutParams(headerParams);
        _headerfm
                .setOrientation(LinearLayout.HORIZONTAL);

        // Main panel body: a ScrollView plus an action row when UseScrollView allows it, otherwise
        // a FrameLayout; either one wraps fm.
        if (_panelType == 0) {
            boolean usescrollview = UseScrollView(container);
            if (usescrollview){
                _actionfm = new LinearLayout(_Activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.RIGHT;
                _actionfm.setLayoutParams(lp);
                _actionfm.setOrientation(LinearLayout.HORIZONTAL);
                sv = new ScrollView(_Activity) {

                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_SCROLL:
                                // Any drag or scroll by the user marks the panel as manually
                                // scrolled, so later scrollfmToTop calls keep the user's position.
                                manuallyScrolled = true;
                                break;
                        }
                        return super.onTouchEvent(ev);
                    }

                    @Override
                    protected void onLayout(boolean changed, int l, int t, int r, int b) {
                        // onLayout runs on each layout pass of this scroll view, so LoadCompleted
                        // can be called more than once per screen.
                        super.onLayout(changed, l, t, r, b);
                        // completes loading once layout has been created
                        ((ADDScreenActivity)_Activity).get_screen().getADDContainer().getLayout().LoadCompleted();
                    }

                };
            }
            else{
                sv = new FrameLayout(_Activity);
            }
            // fm is the only child, which is all a ScrollView accepts.
            sv.addView(fm);
            sv.setVerticalScrollBarEnabled(false);
            LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            svParams.gravity = Gravity.CENTER;
            sv.setLayoutParams(svParams);

            // Fill viewport stretches fm to at least the visible height when its content is
            // shorter than the screen.
            if (usescrollview)
                ((ScrollView) sv).setFillViewport(true);

        } else
            fm.setLayoutParams(panelParams);

        _footerfm.setLayoutParams(footerParams);
        _footerfm
                .setOrientation(LinearLayout.HORIZONTAL);
        // Panels of type 1 get no header strip, so setTitle fills a strip that is never shown for
        // them.
        if (_panelType != 1) {
            _rootfm.addView(_headerfm);
        }

        // With sponsor-on-top, ads go directly under the header unless the layout skips ads; the
        // later bottom placement is skipped in that case.
        if (Application.getTheConM(container.getLayout().getEventId()).GetSponsorOnTop() && !container.getLayout().isSkipAdd())
            _rootfm.addView(_Adsfm);
        if (_panelType == 0) {
            _lytfm.setFocusable(true);
            _lytfm.setFocusableInTouchMode(true);
            _rootfm.addView(_lytfm);
        }
        // _lytBody layers the watermark behind the body for main panels and stays null for all
        // other types.
        RelativeLayout _lytBody = null;
        if (_panelType == 0) {
            _lytBody = new RelativeLayout(_Activity);
            _lytBody.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            _watermarkView = new ImageView(_Activity);
            RelativeLayout.LayoutParams lpBGImage = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The watermark fills the body pinned to the top centre; it is added to _lytBody
            // before the content, so it draws beneath it.
            lpBGImage.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lpBGImage.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            _watermarkView.setLayoutParams(lpBGImage);
            _watermarkView.setBackgroundColor(Color.WHITE);

            // Applies only when the layout declares a watermark with a non-empty image name; the
            // opacity string must parse as a float, or parseFloat throws.
            if (container.getLayout().isContainsWaterMark()) {
                String image = container.getLayout().getWaterMarkImage();
                String opaque = container.getLayout().getWaterMarkImageOpaque();
                if (image != "" && image.length() > 0) {
                    container.getLayout().setShowWatermark();
                    addWatermark(image, Float.parseFloat(opaque));
                    _lytBody.addView(_watermarkView);
                }
            }
        }
        if(sv != null){
            // _actionfm exists only when the scroll view was chosen, so the action row is added
            // above the body only in that case.
            if(UseScrollView(container)){
                _rootfm.addView(_actionfm);
            }
            // Main panel: the scroll container, plus the ads below it when sponsor-on-top is off,
            // form one column inside _lytBody on top of the watermark.
            if (_lytBody != null) {
                LinearLayout _lytSVParent = new LinearLayout(_Activity);
                _lytSVParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                _lytSVParent.setOrientation(LinearLayout.VERTICAL);
                _lytSVParent.addView(sv);
                // Sponsor-on-top off: the ad strip follows the scroll container in the same
                // column, so it stays below the body.
                if (!Application.getTheConM(container.getLayout().getEventId()).GetSponsorOnTop()) {
                    RelativeLayout.LayoutParams lpAdsfm = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lpAdsfm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    lpAdsfm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    _Adsfm.setLayoutParams(lpAdsfm);
                    _lytSVParent.addView(_Adsfm);
                }
                _lytBody.addView(_lytSVParent);
                _rootfm.addView(_lytBody);
            }
            else
                _rootfm.addView(sv);
        }
        else {
            if (_lytBody != null) {
                if (!Application.getTheConM(container.getLayout().getEventId()).GetSponsorOnTop()) {
                    RelativeLayout.LayoutParams lpAdsfm = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lpAdsfm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    lpAdsfm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    _Adsfm.setLayoutParams(lpAdsfm);
                    _Adsfm.setOrientation(LinearLayout.VERTICAL);
                    _lytBody.addView(_Adsfm);
                }
                _lytBody.addView(fm);
                _rootfm.addView(_lytBody);
            } else {
                // Panels other than type 0 end here, with fm as a direct child of the root after
                // the header and any ad strip.
                _rootfm.addView(fm);
            }
        }

        if (_panelType == 0 && _lytBody==null){
            _Adsfm.setOrientation(LinearLayout.VERTICAL);
            if(!Application.getTheConM(container.getLayout().getEventId()).GetSponsorOnTop()) {
                _rootfm.addView(_Adsfm);
            }
        }

        if (_panelType == 0) {
            // Footer is tagged "ftr" and added last, so it sits at the bottom of the main panel's
            // column.
            _footerfm.setTag("ftr");
            _rootfm.addView(_footerfm);
        }
    }


    /*
     * clear the content in the panel
     */
    public void remove(View field) {
        // A view directly before the field tagged "label" is removed with it. If the field is
        // first or not a child, getChildAt gets a negative index and returns null, so only
        // removeView runs.
        int index = fm.indexOfChild(field);
        View labelView = fm.getChildAt(index - 1);
        if (labelView != null && labelView.getTag() == "label") {
            fm.removeViewAt(index - 1);// We are deleting label too alongwith tag
        }
        fm.removeView(field);
    }

    public void removeView(View field) {
        fm.removeView(field);
    }


    public void removeAll() {
        fm.removeAllViews();
    }

    /*
     * add field to panel
     */
    public void add(View field) {
        fm.addView(field);
    }

    //Scroll to top of the formview
    public void scrollfmToTop() {
        final ScrollView scrollView;
        ViewParent fmRoot = fm;

        // Acts only when fm sits directly in a ScrollView, i.e. a main panel whose body scrolls;
        // posting waits for the pending layout pass so the scroll uses measured sizes.
        if(fmRoot!=null && fmRoot.getParent()!=null && fmRoot.getParent() instanceof ScrollView) {
            scrollView=(ScrollView) fmRoot.getParent();
            ((ScrollView) (fmRoot.getParent())).post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the runnable executes, so a drag that happens between
                    // the post and the run still cancels the jump.
                    if (!manuallyScrolled)
                        scrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
    }

    /*
     * returns the panel footer
     */
    public View getfooter() {
        return _footerfm;
    }

    /*
     * adds ads field to panel
     */
    public void addAds(View field) {
        // Clears previous ads, so each call leaves just this field in the strip.
        _Adsfm.removeAllViews();
        _Adsfm.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp.gravity = Gravity.CENTER;
        // Wrap size with centred gravity keeps the ad at its natural size in the middle of the
        // strip.
        field.setLayoutParams(lp);

        LinearLayout.LayoutParams AdsParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        AdsParams.gravity = Gravity.CENTER;
        TextView tvSeparatr = new TextView(_Activity);
        LinearLayout.LayoutParams tvSeparatrLp = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tvSeparatrLp.height = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(0);
        tvSeparatr.setLayoutParams(tvSeparatrLp);
        tvSeparatr.setBackgroundColor(Color.GRAY);
        _Adsfm.addView(field);
    }

    /*
     * internal method to clear the panel
     */
    private void clearHFPanel(ViewGroup mgr) {
        mgr.removeAllViews();
    }

    /*
     * internal method to set the formatted header or footer field for the
     * panel
     */
    private void setHFPanel(Activity activity, ViewGroup mgr, String data,
                            Bitmap bmp, int type, int mode, int bgcolor, Object notifyIcon, final int eventId) {
        // Fills a header or footer strip with a text view and, when bmp is given, an image view;
        // type is the panel type, and mode is 1 from setTitle and 2 from setFooter.
        int fgcolor = Color.WHITE;
        TextView tv = new TextView(activity);
        tv.setText(data);

        // bmp may be null (setFooter always passes null); the drawable is still built, but the
        // image view is added only for a non-null bitmap.
        BitmapDrawable bmd = new BitmapDrawable(bmp);
        final ADDComposite composite = _compToRedraw;
        ImageView imageView = new ImageView(activity) {
            // Scales the height to the measured width, keeping the image aspect ratio.
            @Override
            protected void onMeasure(int widthMeasureSpec,
                                     int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Height follows the drawable's aspect ratio with integer division: a 640x100
                // image at a width of 1080 px becomes 1080 * 100 / 640 = 168 px.
                int height = (getDrawable().getIntrinsicHeight() * width) / getDrawable().getIntrinsicWidth();

                // These side effects run on every measure pass: the panel's header height, the
                // active layout's last height for this mode, and for drawer panels the drawer's
                // top margin of 25 dp plus this height.
                _headerHeight = height;
                Application.getTheLM().getActiveLayout()
                        .setLastHeight(height, mode);
                if (_isDrawerLayout) {
                    ((DrawerLayout.LayoutParams) _drawerLyt.getLayoutParams()).topMargin = ((ADDInfo) (Application
                            .getTheApp().getDeviceInfo())).getPxlFromDpi(25)
                            + height;
                }
                setMeasuredDimension(width, height);
            }

        };

        imageView.setAdjustViewBounds(true);
        imageView.setImageDrawable(bmd);

        // Type 0 is the main panel; for its header (mode 1) the image stretches across a 40 dp
        // high strip and the text view is not added.
        if (type == 0) {
            if (mode == 1) {
                fgcolor = Color.BLACK;
                tv.setTextColor(fgcolor);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f);
                lpimg.bottomMargin = (0);
                lpimg.topMargin = (0);
                lpimg.gravity = Gravity.CENTER;
                lpimg.height = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(40);
                imageView.setLayoutParams(lpimg);

                // When the current ad has a link, tapping the header image opens it in a browser
                // and then reports an audit action; an exception in either step is caught and
                // ignored. GetPtAd must return an ad here.
                DAOAdData addata = Application.getTheAM(eventId).GetPtAd();
                if (addata._LinkURL != null && addata._LinkURL.length() > 0) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setData(Uri.parse(addata._LinkURL));
                                ADDScreenActivity._currentActivity.startActivity(intent);

                                // The audit call sends action 108, status "0", empty JSON,
                                // component 20012 and the ad's advertiser id, all converted to
                                // strings.
                                int actionId = 108;//Action Id
                                String status = "0";//Result
                                String jsonData = "";
                                int compId = 20012;
                                int orderId = addata._AdvertiserID;

                                Object[] params = {String.valueOf(actionId), status, jsonData, String.valueOf(compId), String.valueOf(orderId)};
                                String methodName = "auditAction";
                                String rettype = null;
                                Cookie cook = new Cookie("ACTION", eventId);
                                CommMgr.executeCL(true, cook, null, methodName, null,
                                        rettype, null, false, params);

                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else {
                // Main panel footer (mode 2): the image wraps at the left and the text shares the
                // row with weight 0.5, centred and in small white type.
                fgcolor = Color.WHITE;
                tv.setTextColor(fgcolor);
                tv.setTextSize(10);
                LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lpimg.gravity = Gravity.LEFT;
                lpimg.leftMargin = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(0);
                lpimg.bottomMargin = (((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(0));
                lpimg.topMargin = (((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(0));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
                lp.rightMargin = 0;
                tv.setLayoutParams(lp);
                tv.setMaxHeight(((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(0));

                imageView.setLayoutParams(lpimg);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
            }

        } else {
            // Other panel types: the text is laid out to span the width, but only type 0 adds tv
            // to the strip below, so these strips receive at most the image.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            fgcolor = Color.WHITE;
            lp.gravity = Gravity.LEFT;

            tv.setPadding(((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(0), 0, 0, 0);
            tv.setTextColor(fgcolor);
            tv.setLayoutParams(lp);
        }

        if (bmp != null)
            mgr.addView(imageView);
        if (mode == 1 && type == 0) {

        } else {
            if (type == 0)
                mgr.addView(tv);
        }

        // Main panels paint the whole strip with bgcolor as well as the text view.
        if (type == 0) {
            tv.setBackgroundColor(bgcolor);
            mgr.setBackgroundColor(bgcolor);
        } else {
            tv.setBackgroundColor(bgcolor);
        }
    }

    /*
     * set the title image for the panel
     */
    public void setTitle(String text, String img, final int eventId) {
        clearHFPanel(_headerfm);
        // The header is rebuilt only when sponsor-on-top is off or the layout skips ads; otherwise
        // the strip stays empty after clearing.
        if (!(Application.getTheConM(eventId).GetSponsorOnTop()) || _container.getLayout().isSkipAdd()) {
            String data = text.trim();
            if (data != null) {
                Bitmap bmp = null;
                // With an image name, the ad manager is refreshed and getImage picks a banner for
                // a 40 dp header; if that yields nothing, the resource banner for the current
                // orientation comes from the static cache.
                if (img != null) {
                    Activity activity = _Activity;
                    Application.getTheAM(eventId).Refresh();
                    DAOAdData pt = Application.getTheAM(eventId).GetPtAd();
                    // If there's Ads, retrieving the header points. Otherwise
                    // use the banner in the resource
                    int height = 40;
                    bmp = getImage(pt, height);
                    if (bmp == null) {
                        Integer o = activity.getResources()
                                .getConfiguration().orientation;

                        if (_headerbmp.containsKey(o)) {
                            bmp = _headerbmp.get(o);
                        } else {
                            bmp = BitmapFactory.decodeResource(activity
                                    .getResources(), ADDUtil.getResource(img));
                            _headerbmp.put(o, bmp);
                        }
                    }
                    if (bmp == null) {
                        Integer o = activity.getResources()
                                .getConfiguration().orientation;

                        if (_headerbmp.containsKey(o)) {
                            bmp = _headerbmp.get(o);
                        } else {
                            bmp = BitmapFactory.decodeResource(activity
                                    .getResources(), ADDUtil.getResource(img));
                            _headerbmp.put(o, bmp);
                        }
                    }

                }
                // Reports the bitmap's raw pixel height as a first value; the image view's
                // onMeasure later reports the scaled height for the same mode.
                if (Application.getTheLM().getActiveLayout() != null)
                    if (bmp != null)
                        Application.getTheLM().getActiveLayout()
                                .setLastHeight(bmp.getHeight(), 1);
                setHFPanel(_Activity, _headerfm, data, bmp, _panelType, 1,
                        headerColor, null, eventId);
            }
        }
    }

    /**
     * Chooses among up to four ad banners by integer width:height ratio. The display ratio is
     * screen width in dp divided by the header height, so a 360 dp screen with a 40 dp header
     * gives 9. The first banner, checked in the order 1, 3, 2, 4, whose ratio is at least that is
     * returned; otherwise banner 4 is returned.
     */
    Bitmap getImage(DAOAdData addata, int HeightForHeader) {
        try {

            Display display = _Activity.getWindowManager().getDefaultDisplay();
            ADDInfo addinfo = ((ADDInfo) (Application.getTheApp().getDeviceInfo()));
            int displaywidthPxl = display.getWidth();
            int displaywidthDP = addinfo.getDpiFromPxl(displaywidthPxl);

            int displayAspecRatio = displaywidthDP / HeightForHeader;
            int CurrentAspectRatio1 = 0;
            int CurrentAspectRatio2 = 0;
            int CurrentAspectRatio3 = 0;
            int CurrentAspectRatio4 = 0;

            Application.getTheApp().GetDeviceFactory().GetUtil();

            // A missing banner leaves its ratio at 0, so it can only win when the display ratio is
            // also 0, i.e. a screen narrower than the header height.
            Bitmap imgBitmap = (Bitmap) addata._imgBitmap;
            if (imgBitmap != null) {
                CurrentAspectRatio1 = imgBitmap.getWidth() / imgBitmap.getHeight();
            }
            imgBitmap = (Bitmap) addata._imgBitmap3;
            if (imgBitmap != null) {
                CurrentAspectRatio3 = imgBitmap.getWidth() / imgBitmap.getHeight();
            }
            // a missing image falls back to the previous one
            if (addata._imgBitmap2 == null)
                addata._imgBitmap2 = addata._imgBitmap3;

            // The fallback writes into the ad object itself, so the substitution persists for
            // later calls, and banner 4 can inherit banner 3 through banner 2.
            imgBitmap = (Bitmap) addata._imgBitmap2;
            if (imgBitmap != null) {
                CurrentAspectRatio2 = imgBitmap.getWidth() / imgBitmap.getHeight();
            }
            if (addata._imgBitmap4 == null)
                addata._imgBitmap4 = addata._imgBitmap2;

            imgBitmap = (Bitmap) addata._imgBitmap4;
            if (imgBitmap != null) {
                CurrentAspectRatio4 = imgBitmap.getWidth() / imgBitmap.getHeight();
            }

            if (CurrentAspectRatio1 >= displayAspecRatio)
                return (Bitmap) addata._imgBitmap;
            if (CurrentAspectRatio3 >= displayAspecRatio)
                return (Bitmap) addata._imgBitmap3;
            if (CurrentAspectRatio2 >= displayAspecRatio)
                return (Bitmap) addata._imgBitmap2;
            if (CurrentAspectRatio4 >= displayAspecRatio)
                return (Bitmap) addata._imgBitmap4;

            // When no banner is wide enough, banner 4 or its fallback is returned, which can still
            // be null.
            return (Bitmap) addata._imgBitmap4;
        } catch (Exception ex) {
            // Any exception, such as a null ad or a banner of zero height dividing by zero, is
            // passed to the exception helper and null is returned, which setTitle treats as no ad
            // image.
            RenvoliaException.InnerException(ex);
        }
        return null;
    }

    /*
     * sets the label for the complete panel
     */
    public void setLytTitle(String lytTitle) {

        // The first call creates a single-line title; later calls only change its text. With more
        // than one child the title is read at index 1, the position it has once showHome has
        // inserted the home button at index 0.
        int childCount = _lytfm.getChildCount();
        if (childCount == 0) {
            TextView txtv = new TextView(_Activity);
            txtv.setText(lytTitle);
            txtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            txtv.setTypeface(txtv.getTypeface(), Typeface.BOLD);
            txtv.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
            txtv.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            lp.gravity = Gravity.CENTER;
            txtv.setLayoutParams(lp);
            txtv.setLines(1);
            txtv.setMaxLines(1);
            txtv.setHorizontalScrollBarEnabled(true);
            txtv.setMarqueeRepeatLimit(1);
            txtv.setInputType(InputType.TYPE_NULL);
            // Marquee only scrolls a selected single-line view, so selection together with MARQUEE
            // ellipsize makes a long title scroll once.
            txtv.setSelected(true);
            txtv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            _lytfm.removeAllViews();
            _lytfm.addView(txtv);
            _lytfm.setGravity(Gravity.CENTER);
        } else {
            int index = 0;
            if (childCount > 1)
                index = 1;
            TextView txtv = (TextView) _lytfm.getChildAt(index);
            txtv.setText(lytTitle);
        }

    }

    /*
     * set the footer title for the panel
     */
    public void setFooter(String text, String img, final int eventId) {
        clearHFPanel(_footerfm);
        // Footers never carry an image, so for panels other than type 0 setHFPanel adds no child
        // to the strip.
        String data = text;
        if (data != null) {
            setHFPanel(_Activity, _footerfm, data, null, _panelType, 2,
                    footerColor, null, eventId);
        }
        _footerfm.invalidate();
    }

    // returns the cached notification icon
    public static Bitmap getNotificationBitmap(Activity activity) {
        // Decoded once and shared by every panel through the static field; the activity only
        // supplies the resources for that first decode.
        if (_notificationbmp == null) {
            _notificationbmp = BitmapFactory.decodeResource(activity
                    .getResources(), ADDUtil.getResource("notification.png"));
        }
        return _notificationbmp;
    }

    public Bitmap getSyncBitmap(Activity activity, String ImageName) {
        Bitmap retbitmap = null;

        // Builds the progress holder on first call as a side effect: child 0 is the small
        // inverse-style bar and child 1 the small normal bar, and showSync picks one by index.
        if (_myProgress == null) {
            _myProgress = new LinearLayout(activity);
            _myProgress.setOrientation(LinearLayout.VERTICAL);
            ProgressBar myProgressBar = new ProgressBar(activity, null,
                    android.R.attr.progressBarStyleSmallInverse);
            ProgressBar myProgressBar1 = new ProgressBar(activity, null,
                    android.R.attr.progressBarStyleSmall);

            _myProgress.addView(myProgressBar);
            _myProgress.addView(myProgressBar1);
        }

        // Only these two image names are decoded and cached; any other name returns null.
        if (ImageName.equals("updatedark.png")) {
            if (_syncBitmap == null)
                _syncBitmap = BitmapFactory.decodeResource(activity
                        .getResources(), ADDUtil.getResource(ImageName));
            retbitmap = _syncBitmap;
        } else if (ImageName.equals("syncing.png")) {
            if (_syncInProgressBitmap == null)
                _syncInProgressBitmap = BitmapFactory.decodeResource(activity
                        .getResources(), ADDUtil.getResource(ImageName));
            retbitmap = _syncInProgressBitmap;
        }

        return retbitmap;
    }

    public void showNotification(boolean show, String img, int eventId) {
        // Acts once per panel: later calls and show=false do nothing, and this method never
        // removes the button.
        if (show && !_notificationvisible) {
            Bitmap bmp = getNotificationBitmap(_Activity);
            BitmapDrawable bmd = new BitmapDrawable(bmp);

            bmd.setGravity(Gravity.CENTER);

            ImageButton imageButton = new ImageButton(_Activity);
            imageButton.setImageDrawable(bmd);

            int pad = 1;
            imageButton.setPadding(((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(pad),
                    0,
                    ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(pad),
                    ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(pad));

            imageButton.setBackgroundColor(Color.WHITE);
            imageButton.setHapticFeedbackEnabled(true);
            imageButton.setTag("NOTIFY");
            ClickHandler ch = new ClickHandler();
            imageButton.setOnClickListener(ch);

            LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            lpimg.rightMargin = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(0);
            lpimg.gravity = Gravity.CENTER;

            lpimg.height = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(25);

            imageButton.setLayoutParams(lpimg);
            // shift the header image to make room for the notification icon
            ImageView iv = (ImageView) _headerfm.getChildAt(0);
            // Expects setTitle to have placed an ImageView as the header's first child; with an
            // empty header, getChildAt returns null and this call throws.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
            int messageWidth = 45; // Hard coded icon width
            int messageLeftMargin = 0; // margin in dp
            int messageRightMargin = 0; // margin in dp

            // The header image gets left padding of half the button's footprint: with paddings of
            // 2 px each, (45 + 2 + 2 + 0) / 2 = 24, which is then converted from dp to pixels.
            int Margin = (messageWidth + imageButton.getPaddingLeft() + imageButton.getPaddingRight() + (messageLeftMargin + messageRightMargin)) / 2;
            Margin = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(Margin);
            iv.setPadding(Margin, 0, 0, 0);
            _headerfm.addView(imageButton);

            _notificationvisible = true;
        }
    }

    public void showHome(boolean show) {
        // Defers the work to the application's queue with the default home icon.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showHome(show, "addhomedark.png");
            }
        };
        Application.getTheApp().Enqueue(r);
    }

    public void showHome(final boolean show, String img) {

        if (img == null)
        {
            img = "addhomedark.png";// default image
        }

        // Hiding keeps the button in the title bar with a transparent 128x128 image, so the bar's
        // layout does not shift; the HOMEPLACEHOLDER tag makes ClickHandler ignore taps.
        Bitmap bmp = null;
        if (show) {
            Activity activity = _Activity;
            bmp = BitmapFactory.decodeResource(
                    activity.getResources(), ADDUtil.getResource(img));
        } else {
            // when hiding, use a transparent placeholder image
            bmp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.TRANSPARENT);

        }
        BitmapDrawable bmd = new BitmapDrawable(bmp);

        bmd.setGravity(Gravity.CENTER);
        final Rect rect = new Rect();
        final Paint paint = new Paint();

        ImageButton imageButton;

        // The button is created and inserted at index 0 only on the first call; later calls
        // restyle the same view.
        if (_homeView == null) {
            // onDraw outlines the visible area with a 3 px stroke in the title-bar colour; rect
            // and paint are allocated once in the enclosing call and reused on every draw.
            imageButton = new ImageButton(_Activity) {

                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);
                    paint.setStrokeWidth(3);
                    getLocalVisibleRect(rect);
                    canvas.drawRect(rect, paint);
                }
            };
        } else {
            imageButton = (ImageButton) _homeView;
        }

        imageButton.setImageDrawable(bmd);
        imageButton.bringToFront();
        imageButton.setHapticFeedbackEnabled(true);
        if (show)
            imageButton.setTag("HOME");
        else
            imageButton.setTag("HOMEPLACEHOLDER");
        // Each call installs a fresh ClickHandler, replacing the listener set by the previous
        // call.
        ClickHandler ch = new ClickHandler();
        imageButton.setOnClickListener(ch);

        LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);

        lpimg.gravity |= Gravity.LEFT;
        lpimg.height = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(25);
        // Width is the 25 dp height plus the current left padding, leaving a square icon area
        // beside its inset.
        lpimg.width = lpimg.height + imageButton.getPaddingLeft();
        imageButton.setLayoutParams(lpimg);
        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Color.alpha(0) evaluates to 0, giving a fully transparent background.
        imageButton.setBackgroundColor(Color.alpha(0));

        // Vertical padding is removed so the icon can use the full 25 dp height.
        imageButton.setPadding(imageButton.getPaddingLeft(), 0, imageButton.getPaddingRight(), 0);
        if (_homeView == null) {
            _homeView = imageButton;
            _lytfm.addView(_homeView, 0);
        }
    }

    public void setSyncProgress(boolean syncProgress){
        this._syncProgress = syncProgress;
    }

    public boolean getSyncProgress(){
        return this._syncProgress;
    }

    public void showSync(final boolean show) {
        // Defers the work to the application's queue with the idle sync icon.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showSync(show, "updatedark.png");
            }
        };
        Application.getTheApp().Enqueue(r);
    }

    public void showSync(final boolean show, String img) {
        // Only the "syncing.png" name switches the panel into the in-progress state below; any
        // other name shows the button.
        boolean sync_in_progress = false;
        if (img == null)
            img = "updatedark.png";
        if (show) {

            Bitmap bmp = getSyncBitmap(_Activity, img);
            BitmapDrawable bmd = new BitmapDrawable(bmp);
            bmd.setGravity(Gravity.CENTER);
            ImageButton imageButton;

            // The button is created once; later calls restyle the same view.
            if (_syncView == null) {
                imageButton = new ImageButton(_Activity) {

                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        Rect rect = new Rect();
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        // The stroke colour is transparent, so the outline draws nothing visible.
                        paint.setColor(Color.TRANSPARENT);
                        paint.setStrokeWidth(3);
                        getLocalVisibleRect(rect);
                        canvas.drawRect(rect, paint);
                    }

                };
            } else {
                imageButton = (ImageButton) _syncView;
            }
            imageButton.setImageDrawable(bmd);
            imageButton.bringToFront();
            imageButton.setHapticFeedbackEnabled(true);
            imageButton.setTag("SYNC");
            ClickHandler ch = new ClickHandler();
            imageButton.setOnClickListener(ch);

            LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            lpimg.gravity = Gravity.RIGHT;

            lpimg.height = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(25);
            lpimg.width = lpimg.height;
            lpimg.width = lpimg.height + imageButton.getPaddingRight();
            imageButton.setLayoutParams(lpimg);

            _lytfm.getLayoutParams().height = lpimg.height;

            int padding = (imageButton.getPaddingLeft() + imageButton.getPaddingRight() + 0) / 2;
            padding = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(padding);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageButton.setBackgroundColor(Color.alpha(0));
            imageButton.setPadding(imageButton.getPaddingLeft(), 0, imageButton.getPaddingRight(), 0);
            // Appended to the end of the title bar only on first creation, after any home button
            // and title.
            if (_syncView == null) {
                _syncView = imageButton;
                _lytfm.addView(_syncView);
            }

            final int rightPaddingSyncIcon = ((ADDInfo) (Application.getTheApp().getDeviceInfo()))
                    .getPxlFromDpi(12);
            // showSync(false) passes this literal, which is how the in-progress state is reached.
            sync_in_progress = img == "syncing.png" ? true : false;

            // While syncing, the button is set to GONE so it takes no space, and the progress
            // holder takes its place.
            if (sync_in_progress) {
                imageButton.setVisibility(View.GONE);

            } else {
                // Re-adds the button only when it is not already a child of the bar, so repeated
                // calls never add it twice.
                if (_lytfm.indexOfChild(imageButton) == -1) {
                    _lytfm.addView(imageButton);
                }
                imageButton.setVisibility(View.VISIBLE);
            }

            final boolean z = sync_in_progress;
            // Progress changes are posted to the UI thread; z and rightPaddingSyncIcon are final
            // copies for the runnable.
            this._Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on main UI Thread.

                    if (z) {
                        // The holder is added to the bar only once, after the sync button, with 12
                        // dp of right padding.
                        if (_lytfm.indexOfChild(_myProgress) == -1) {
                            _lytfm.addView(_myProgress); // This _lytfm is parent of the progress bar
                            _myProgress.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            _myProgress.setPadding(0, 0, rightPaddingSyncIcon, 0);
                        }
                        _myProgress.setVisibility(View.VISIBLE);
                        // Shows the normal-style bar (child 1) when the screen's
                        // HasCompositeType(4, 3) check succeeds, otherwise the inverse-style bar
                        // (child 0).
                        if (((ADDScreenActivity) _Activity).get_screen().HasCompositeType(4, 3)) {
                            _myProgress.getChildAt(0).setVisibility(View.GONE);
                            _myProgress.getChildAt(1).setVisibility(View.VISIBLE);
                        } else {
                            _myProgress.getChildAt(1).setVisibility(View.GONE);
                            _myProgress.getChildAt(0).setVisibility(View.VISIBLE);
                        }

                    } else {
                        // _myProgress exists by now because getSyncBitmap built it earlier in this
                        // same call.
                        _myProgress.setVisibility(View.GONE);
                    }
                }
            });
            _lytfm.setGravity(Gravity.CENTER);
        } else {
            // Hiding means switching to the in-progress state: the button goes, a spinner shows,
            // and _syncVisible is still set to false by the line below.
            showSync(true, "syncing.png");
        }

        _syncVisible = show;
    }

    public void showSlideMenu(boolean show) {
        // Defers the work to the application's queue with the default side-menu icon.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showSlideMenu(show, "sidemenudark.png");
            }
        };
        Application.getTheApp().Enqueue(r);
    }

    public void showSlideMenu(final boolean show, String img) {

        if (img == null)
        {
            img = "sidemenudark.png";// default image
        }

        // As with the home button, hiding swaps in a transparent 128x128 image and the
        // SLIDEMENUPLACEHOLDER tag, which ClickHandler ignores.
        Bitmap bmp = null;
        if (show) {
            Activity activity = _Activity;
            bmp = BitmapFactory.decodeResource(
                    activity.getResources(), ADDUtil.getResource(img));
        } else {
            // when hiding, use a transparent placeholder image
            bmp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.TRANSPARENT);

        }
        BitmapDrawable bmd = new BitmapDrawable(bmp);
        bmd.setGravity(Gravity.CENTER);
        final Rect rect = new Rect();
        final Paint paint = new Paint();

        ImageButton imageButton;

        // The button is created on the first call and reused afterwards, keeping the same outline
        // drawing as the home button.
        if (_slideMenuView == null) {
            imageButton = new ImageButton(_Activity) {

                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);
                    paint.setStrokeWidth(3);
                    getLocalVisibleRect(rect);
                    canvas.drawRect(rect, paint);
                }
            };
        } else {
            imageButton = (ImageButton) _slideMenuView;
        }
        imageButton.setImageDrawable(bmd);
        imageButton.bringToFront();
        imageButton.setHapticFeedbackEnabled(true);
        if (show)
            imageButton.setTag("SLIDEMENU");
        else
            imageButton.setTag("SLIDEMENUPLACEHOLDER");
        ClickHandler ch = new ClickHandler();
        imageButton.setOnClickListener(ch);

        LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);

        lpimg.gravity |= Gravity.RIGHT;
        lpimg.height = ((ADDInfo) (Application.getTheApp().getDeviceInfo())).getPxlFromDpi(25);
        lpimg.width = lpimg.height + imageButton.getPaddingRight();
        imageButton.setLayoutParams(lpimg);

        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageButton.setBackgroundColor(Color.alpha(0));

        imageButton.setPadding(imageButton.getPaddingLeft(), 0, imageButton.getPaddingRight(), 0);
        // Appended to the end of the title bar only on first creation.
        if (_slideMenuView == null) {
            _slideMenuView = imageButton;
            _lytfm.addView(_slideMenuView);
        }
    }

    /**
     * Adds the watermark image to the body with the given opacity. The image
     * comes from the resources or, for relative and http(s) paths, from ImageMgr.
     */
    public void addWatermark(String param_ImageName, float param_Opaque) {
        // Does nothing before Init has created the watermark view, which happens only for main
        // panels.
        if (_watermarkView != null) {
            if (param_ImageName.length() != 0) {
                try {
                    if (param_ImageName.startsWith("./")
                            || param_ImageName.startsWith("../")
                            || param_ImageName.startsWith("http://")
                            || param_ImageName.startsWith("https://")) {

                        // The cookie carries the watermark view, so the asynchronous callback gets
                        // it back with getContext2 instead of reading the field.
                        ImageMgr.getImage(
                                new Cookie("GET_IMAGE", "",
                                        _watermarkView, Application.getMasterEventId()),
                                param_ImageName, new INotify() {
                                    @Override
                                    public void Notify(ExecutionContext ctxt,
                                                       Response resp) {

                                        Cookie cookie = (Cookie) ctxt.getCookie();
                                        ImageView imgView = (ImageView) cookie.getContext2();
                                        ErrorObject err = resp.getError();

                                        // Only a zero error code with non-empty data updates the
                                        // view; otherwise the watermark keeps the white background
                                        // Init gave it.
                                        if (err.getErrorCode() == 0) {
                                            if (resp != null) {
                                                byte[] imgData = (byte[]) resp.getRetObject();
                                                if (imgData != null && imgData.length != 0) {
                                                    // add image to panel
                                                    Bitmap bitmap = BitmapFactory
                                                            .decodeByteArray(
                                                                    (byte[]) imgData,
                                                                    0,
                                                                    ((byte[]) imgData).length);
                                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(
                                                            bitmap);
                                                    imgView.setImageDrawable(bitmapDrawable);
                                                    imgView.invalidate();

                                                    _watermarkView = imgView;
                                                    // apply alpha
                                                    int ialpha = Math.round(param_Opaque * 255);
                                                    _watermarkView.setAlpha(ialpha);
                                                }
                                            }
                                        }
                                    }
                                });
                    } else {
                        // Other names are looked up as drawable resources and applied at once; a
                        // failed lookup throws, the catch below ignores it, and the view stays
                        // unchanged.
                        Resources resources = _Activity.getResources();
                        Drawable wmDrawable = resources.getDrawable(ADDUtil.getResource(param_ImageName));
                        if (wmDrawable != null) {
                            _watermarkView.setImageDrawable(wmDrawable);
                            // Opacity from 0 to 1 maps to 0 to 255: 0.3 gives Math.round(76.5) =
                            // 77.
                            int alpha = Math.round(param_Opaque * 255);
                            _watermarkView.setAlpha(alpha);

                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Dispatches title-bar taps by the view's tag, so every view using it needs a String tag;
     * placeholder tags match no branch, so hidden buttons ignore taps.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();

            // The sync button opens the settings dialog with the tapped view's context.
            if (tag.equals("SYNC")) {
                SettingsDialog dlg = new SettingsDialog(v.getContext());
                dlg.show();
            } else if (tag.equals("HOME")) {

                try {
                    // From the master event, home goes to the master home; from any other event,
                    // manageStackForRevertToEventHome runs first and then the current event's home
                    // is loaded.
                    if (Application.getTheLM().getActiveLayout().getEventId() == Application.getMasterEventId()) {
                        Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
                    } else {
                        Application.getTheLM().manageStackForRevertToEventHome();
                        Application.getTheLM().goHomeAndRefresh(Application.getCurrentEventId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tag.equals("SLIDEMENU")) {
                int eventId = Application.getTheLM().getActiveLayout().getEventId();
                int layoutId = Application.getTheLM().layoutForSideMenuForEvent(eventId);

                // Only drawer-style main panels have _drawerLyt; the old menu is cleared and the
                // event's side-menu layout loaded before the drawer opens.
                if (_drawerLyt != null) {

                    try {
                        if (_drawerLyt.getChildAt(0) != null)
                            _drawerLyt.removeAllViews();
                        Application.getTheLM().LoadSlideMenu(layoutId, eventId);
                    } catch (RenvoliaException e) {
                        e.printStackTrace();
                    }

                    // The drawer opens even when loading the menu threw, because the catch above
                    // only prints the stack trace.
                    drawer.openDrawer(Gravity.RIGHT);
                }
            } else if (tag.equals("NOTIFY")) {
                Application.getTheNM(Application.getTheLM().getActiveLayout().getEventId())
                        .showNotifications(Application.getTheLM().getActiveLayout().getEventId());
            }
        }
    }

    /**
     * Dialog offering Sync Now, a periodic-sync toggle, a connectivity toggle and Cancel. onCreate
     * labels each toggle from the current setting and stores that state in its tag ("1" on, "0"
     * off), which onClick reads to choose the action.
     */
    class SettingsDialog extends Dialog implements android.view.View.OnClickListener {

        private Button cancelButton;
        private Button connectionButton;
        private Button autosyncButton;
        private Button syncnowButton;

        public SettingsDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setTitle("Synchronization Options");
            setContentView(ADDConstants.CustomR.layout.settingsdialog());

            TextView tv = (TextView) findViewById(ADDConstants.CustomR.id.SettingsDialog.Explanation());
            tv.setText("Select 'Sync Now' to synchronize server data with your device.\n"
                    + "If you choose to 'Work Offline', your device will never connect to the server.\n"
                    + "If you choose to 'Disable periodic sync', you will have to manually synchronize data "
                    + "using 'Sync Now'.");
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            cancelButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.cancelButton());
            connectionButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.connectionButton());
            autosyncButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.autosyncButton());
            syncnowButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.syncnowButton());

            cancelButton.setOnClickListener(this);
            connectionButton.setOnClickListener(this);
            autosyncButton.setOnClickListener(this);
            syncnowButton.setOnClickListener(this);

            boolean isAutoSyncEnabled = false;

            // Any positive auto-sync config counts as enabled.
            int autosyncconfig = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync();
            if (autosyncconfig > 0)
                isAutoSyncEnabled = true;

            if (isAutoSyncEnabled) {
                autosyncButton.setText(ADDConstants.CustomR.string.disable_periodic_sync());
                autosyncButton.setTag("1");
            } else {
                autosyncButton.setText(ADDConstants.CustomR.string.enable_periodic_sync());
                autosyncButton.setTag("0");
            }

            boolean workconnected = false;

            if (Application.WorkConnected())
                workconnected = true;

            if (workconnected) {
                connectionButton.setText(ADDConstants.CustomR.string.work_disconnected());
                connectionButton.setTag("1");
            } else {
                connectionButton.setText(ADDConstants.CustomR.string.work_connected());
                connectionButton.setTag("0");
            }
        }

        @Override
        public void onClick(View view) {
            // Every button, including Cancel, falls through to dismiss, so each tap performs at
            // most one action and then closes the dialog.
            int id1 = view.getId();

            if (id1 == ADDConstants.CustomR.id.SettingsDialog.syncnowButton()) // Syncdata now button
            {
                // Syncing runs only when the master event's user id is positive; otherwise the tap
                // just closes the dialog.
                if (Application.getUserId(Application.getMasterEventId()) > 0) {
                    Application.getTheVM().syncDataUser();
                }
            }

            if (id1 == ADDConstants.CustomR.id.SettingsDialog.autosyncButton()) {
                DAOOpResult result;
                ErrorObject errorObject = new ErrorObject(
                        0, "");
                ActionRequestLocal ar = new ActionRequestLocal("", null,
                        null, null, Application.getMasterEventId());

                // Tag "1" (currently enabled) disables sync, anything else enables it; the
                // result's message is then shown as a status.
                if (autosyncButton.getTag().toString().compareTo("1") == 0) {
                    result = ar.DisableSync(errorObject);
                } else {
                    result = ar.EnableSync(errorObject);
                }
                IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory()
                        .GetConfirmation();
                confirmation.showStatus(result.getMessage());
            }

            if (id1 == ADDConstants.CustomR.id.SettingsDialog.connectionButton()) {
                String msg;
                // Config key 11 is written for the master event: "0" when currently connected, "1"
                // otherwise, followed by a matching status message.
                if (connectionButton.getTag().toString().compareTo("1") == 0) {
                    // Offline
                    Application.getTheConfigMgr().setValue(11, "0",Application.getMasterEventId());
                    msg = "You are now working offline";
                } else {
                    // Connected
                    Application.getTheConfigMgr().setValue(11, "1",Application.getMasterEventId());
                    msg = "You are now working connected";
                }
                IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory()
                        .GetConfirmation();
                confirmation.showStatus(msg);
            }

            dismiss();
        }
    }
}
