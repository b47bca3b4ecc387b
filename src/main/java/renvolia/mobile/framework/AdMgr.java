/*
 * Keeps the rotating list of advertisements for an event along with their downloaded bitmaps. Init
 * reads ad rows from the local store. It keeps a row of class 3 as the single pt ad and puts the
 * rest in _ads, then requests four images per kept ad from ImageMgr with this object as the
 * callback. Each response arrives in Notify, which parses the cookie and hands the bytes to
 * SetImage; that stores the bitmap, raises the update flag and redraws ad composites through
 * RefreshUI. GetAd hands out the stored ads in round-robin order and falls back to the default ad
 * while the list is empty.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAdConfig;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

import java.util.Vector;

/**
 * Implements INotify so it can be passed to ImageMgr.getImage as the receiver of image responses.
 */
public class AdMgr implements INotify
{
    DAOAdConfig     adconfig;
    /**
     * Returned by GetAd whenever _ads is empty; it starts as a blank object made in the
     * constructor.
     */
    DAOAdData       _defaultAd          = null;
    DAOAdData       _defaultAd2         = null;
    /**
     * Replaced in Init by a row whose class is 3; SetImage checks this ad's id before it searches
     * _ads.
     */
    DAOAdData       _defaultPtAd        = null;
    Vector          _ads                = new Vector();
    /**
     * Rotation counter advanced by each GetAd call; it is taken modulo the list size, so Init does
     * not need to reset it when it reloads _ads.
     */
    int             _index              = 0;

    /**
     * Set when an image arrives and cleared by RefreshUI on a layout of type 1; read through
     * getUpadateAvailable.
     */
    boolean         _updateAvailable    = false;
    
    /**
     * Static, so every AdMgr instance shares this one lock for _ads, _index and the update flag.
     */
    private static Object _Lock = new Object();

    /**
     * The column order here fixes the order in which Init reads DataList entries, so the two must
     * be changed together.
     */
    private static String ADOBJSELECT = "SELECT cId, cClass, cName,cLinkURL,cAltText,cImageURL,cTargetLayout,cTargetInstance,cTargetKeyPropId,cImageURL2,cImageURL3,cImageURL4 from Advertisement";

    public AdMgr()
    {
        _defaultAd = new DAOAdData();
        _defaultAd2 = new DAOAdData();
        _defaultPtAd = new DAOAdData();
        // Runs after the three defaults exist because Refresh reads _defaultPtAd; with _ads still
        // empty, it sets the default click-through URLs.
        Refresh();
    }
    
    /**
     * Store an image received from the server on the matching ad
     * @param adid
     * @param bytes
     * @param imageIndex
     */
    private void SetImage(int adid, byte[] bytes, int imageIndex)
    {
        if(bytes !=null)
        {
            // An id equal to the pt ad's id updates that ad only; any other id is searched for in
            // the rotation list.
            if (_defaultPtAd._AdvertiserID != adid)
            {
                // Only the first ad with a matching id receives the bitmap; an id with no match
                // changes nothing here but still raises the flag and redraws below.
                for (int i = 0; i < _ads.size(); i++)
                {
                    DAOAdData advt = (DAOAdData) _ads.elementAt(i);
                    if (advt._AdvertiserID == adid)
                    {
                        // Index 1 to 4 maps to _imgBitmap through _imgBitmap4, matching the
                        // context2 value Init put in each cookie; any other value stores no bitmap
                        // but still marks the ad as served.
                        if (imageIndex == 1)
                        {
                            advt._imgBitmap = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                        }
                        else if (imageIndex == 2)
                        {
                            advt._imgBitmap2 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                        }
                        else if (imageIndex == 3)
                        {
                            advt._imgBitmap3 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                        }
                        else if (imageIndex == 4)
                        {
                            advt._imgBitmap4 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                        }
                        advt._RequestedFromServer = true;
                        break;
                    }
                }
            }
            else
            {
                if (imageIndex == 1)
                {
                    _defaultPtAd._imgBitmap = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                }
                else if (imageIndex == 2)
                {
                    _defaultPtAd._imgBitmap2 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                }
                else if (imageIndex == 3)
                {
                    _defaultPtAd._imgBitmap3 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                }
                else if (imageIndex == 4)
                {
                    _defaultPtAd._imgBitmap4 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytes);
                }
                _defaultPtAd._RequestedFromServer = true;
            }
            
            // The flag is set before the redraw because RefreshUI clears it again when the active
            // layout has type 1.
            setUpadateAvailable(true);
            this.RefreshUI();            
        }
    }

    /**
     * Refresh the ads
     */
    public void Refresh()
    {
        Vector instances = new Vector();
        boolean ptAdFromServer = _defaultPtAd._RequestedFromServer;
        boolean localAds = true;

        // Server ads are in use once the first ad got its image from the server
        if(_ads.size() >0)
        {
            // Only the first ad is checked, so an image that reached a later ad does not end local
            // mode; with an empty list localAds stays true.
            DAOAdData advt = (DAOAdData)_ads.elementAt(0);
            if(advt._RequestedFromServer)
            {
                localAds = false;
            }
        }

        if (localAds)
        {
            // Fall back to the default click-through URL for the local ads
            _defaultAd._LinkURL = ConstantString.STR_DEFAULT_ADCLICKURL;
            _defaultAd2._LinkURL = ConstantString.STR_DEFAULT_ADCLICKURL;
        }
    }

    /**
     * Redraw the header and the ad composites of the active layout
     */
    public void RefreshUI()
    {
        try
        {

            // A missing active layout or container throws here, and the catch below only logs it.
            Layout lay = Application.getTheLM().getActiveLayout();
            lay.getContainer().redrawHeader();
            for (int i = 0; i < lay.getLayoutCells().size(); i++)
            {
                LayoutCell cell = (LayoutCell) lay.getLayoutCells().elementAt(i);
                Composite comp = cell.getComposite();
                // Only composites of type 18 are refreshed; the other cells keep their current
                // drawing.
                if (comp.getCompositeType() == 18)
                {
                    comp.Refresh(null);
                }
            }

            // The flag is cleared only on layouts of type 1, so on any other layout it stays set
            // until such a layout is redrawn.
            if(lay.getDAOLayout().LayoutType == 1)
            {
                //Reset property
                this.setUpadateAvailable(false);                
            }
        }
        catch (Exception ex)
        {
             Trace.WriteInfo("AdMgr.Refresh",ex.getMessage());                   
        }
        
    }

    /**
     * Initialize the Ad Manager
     * @param eventId
     */
    public void Init(int eventId)
    {
        try
        {
            String[] c = null;
            // The query is run with eventId and no bind arguments.
            DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(ADOBJSELECT, c, eventId);

            synchronized (_Lock)
            {
                // The list is emptied before parsing, so a reload replaces the ads instead of
                // appending to them; if a row throws, the catch below leaves the ads added before
                // that row.
                _ads.removeAllElements();
                if (idata.RecordList != null)
                {
                    int max = idata.RecordList.size();
                    for (int rIdx = 0; rIdx < max; rIdx++)
                    {
                        renvolia.mobile.framework.serialization.DAOAdData ad = new renvolia.mobile.framework.serialization.DAOAdData();

                        DAOInstanceData rrec = (DAOInstanceData) idata.RecordList.elementAt(rIdx);
                        int colIdx = 0;
                        // colIdx walks the columns in ADOBJSELECT order. cId is parsed without an
                        // empty check, so an empty or non-numeric id throws and ends the whole
                        // load.
                        DAOPropertyData cId = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        ad._AdvertiserID = Integer.parseInt(cId.Value);

                        DAOPropertyData cClass = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        // An empty optional integer column leaves that field as the new DAOAdData
                        // holds it.
                        if (cClass.Value != null && cClass.Value.length() > 0)
                        {
                            ad._Class = Integer.parseInt(cClass.Value);
                        }

                        DAOPropertyData cName = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        ad._Name = cName.Value;

                        DAOPropertyData cLinkURL = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        ad._LinkURL = cLinkURL.Value;

                        DAOPropertyData cAltText = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        ad._AlternateText = cAltText.Value;

                        DAOPropertyData cImageURL = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        ad._ImageURL = cImageURL.Value;

                        DAOPropertyData cTargetLayout = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        if (cTargetLayout.Value != null && cTargetLayout.Value.length() > 0)
                        {
                            ad._TargetLayout = Integer.parseInt(cTargetLayout.Value);
                        }

                        DAOPropertyData cTargetInstance = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        if (cTargetInstance.Value != null && cTargetInstance.Value.length() > 0)
                        {
                            ad._TargetInstance = Integer.parseInt(cTargetInstance.Value);
                        }

                        DAOPropertyData cTargetKeyPropId = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                        if (cTargetKeyPropId.Value != null && cTargetKeyPropId.Value.length() > 0)
                        {
                            ad._TargetKeyPropid = Integer.parseInt(cTargetKeyPropId.Value);
                        }

                        // A row is kept only if it has an image URL or a full target, meaning
                        // layout, instance and key property are all above zero; for example,
                        // layout 5, instance 0 and no image URL drops the row, and its last three
                        // columns are never read.
                        if ((ad._ImageURL != null && ad._ImageURL.length() > 0)
                            || (ad._TargetLayout > 0 && ad._TargetInstance > 0 && ad._TargetKeyPropid > 0))
                        {
                            DAOPropertyData cImageURL2 = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                            ad._ImageURL2 = cImageURL2.Value;

                            DAOPropertyData cImageURL3 = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                            ad._ImageURL3 = cImageURL3.Value;

                            DAOPropertyData cImageURL4 = (DAOPropertyData) rrec.DataList.elementAt(colIdx++);
                            ad._ImageURL4 = cImageURL4.Value;


                            // Class 3 replaces the pt ad instead of joining the rotation, so a
                            // later class 3 row overwrites an earlier one.
                            if (ad._Class == 3)
                            {
                                _defaultPtAd = ad;
                            }
                            else
                            {
                                _ads.addElement(ad);
                            }

                            // These requests go out while _Lock is held. context1 carries the ad
                            // id and context2 the image index "1" to "4", which Notify parses back
                            // to route the bytes.
                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID),"1", eventId),
                                        ad._ImageURL,
                                        this);

                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID), "2", eventId),
                                        ad._ImageURL2,
                                        this);

                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID), "3", eventId),
                                        ad._ImageURL3,
                                        this);

                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID), "4", eventId),
                            ad._ImageURL4,
                            this);
                        }
                    }
                }
            }
        }
        catch (Exception eeeE)
        {
            eeeE.printStackTrace();
        }
    }

    /**
     * Holds the blank object from the constructor until Init finds a row of class 3.
     */
    public DAOAdData GetPtAd()
    {
        return _defaultPtAd;
    }

    public DAOAdData GetDefaultAd()
    {
        return _defaultAd;
    }

    /**
     * Returns the next ad in rotation, or the default ad when there are none
     */
    public DAOAdData GetAd(int layoutId, String context, int ad)
    {
        synchronized (_Lock)
        {
            // An empty list returns the default ad without advancing _index.
            if (_ads.size() == 0)
            {
                return _defaultAd;
            }
            
            // Example: _index 7 with 3 ads picks element 1 and leaves _index at 8; the modulo
            // keeps the position in range even after Init shrinks the list.
            int index = _index % _ads.size();
            _index++;

            return (DAOAdData)_ads.elementAt(index);
        }
    }

    /**
     * Both the read and the write go through _Lock, so a flag set from an image callback is
     * visible to other threads.
     */
    public boolean getUpadateAvailable()
    {
        synchronized (_Lock)
        {
            return _updateAvailable;
        }
    }

    public void setUpadateAvailable(boolean _updateAvailable)
    {
        synchronized (_Lock)
        {
            this._updateAvailable = _updateAvailable;            
        }
    }

    @Override
    public void Notify(ExecutionContext ctx, Response resp)
    {
        try
        {
            
            // The cookie fields come from Init: context1 holds the ad id and context2 the image
            // index, both as digit strings.
            Cookie cookie            = (Cookie)ctx.getCookie();
            String method            = cookie.getMethod();
            int adid                 = Integer.parseInt(cookie.getContext1());
            int imageIndex           = Integer.parseInt(cookie.getContext2().toString());

            // A null return object is passed on to SetImage, which ignores it.
            byte[] bytecodes = (byte[])resp.getRetObject();
            SetImage(adid, bytecodes, imageIndex);
        }
        catch (Exception ex)
        {
            // Cast or parse failures are only logged, and the image is dropped.
            Trace.WriteInfo("AdMgr.Notify", ex.getMessage());
        }
    }

    
}
