/*
 * Serializable model of one open-box record. It holds contact and location fields, a numeric
 * status, a status history list, a product list and a set of string key constants. Switch
 * statements map status codes to color and string resources, so getColorID, getStatusDesID and
 * StatusInfo.getStatusDesID must be changed together when a code is added. getDetail builds a
 * DetailActivity.DetailItem from the first product plus the record's region and address. The copy
 * constructor and copy() duplicate field values but share both lists with the source item, so
 * adding to or removing from a list on one item shows in the other.
 */
package com.talberel.service.module.openbox;

import android.content.Context;

import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.module.DetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class OpenBoxItem implements Serializable
{

	/**
	 * Changing this id makes instances serialized with the old value fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4222208557971934302L;

	/**
	 * This is the default status of a new record and the value the lookups below fall back to. The
	 * codes in this group are not contiguous: no constant has the value 3, and submit sits apart
	 * at 10.
	 */
	public static final int FLAG_STATUS_NONE=-1;
	
	public static final int FLAG_STATUS_DRAFT=0;
	
	/**
	 * Submit has a description string but no case in getColorID, so it gets the default black_20
	 * color.
	 */
	public static final int FLAG_STATUS_SUBMIT=10;
	
	public static final int FLAG_STATUS_CHECK=1;
	
	public static final int FLAG_STATUS_HANDLE=2;
	
	public static final int FLAG_STATUS_EVALUATE=4;
	
	public static final int FLAG_STATUS_FINISH=5;
	
	/**
	 * ALL has a color case, but getStatusDesID has no case for it and returns the "none" text.
	 */
	public static final int FLAG_STATUS_ALL=6;

    private String mID;

    private String mUser;

    private String mPhone;

    private String mAddress;
    
    private String mFlowNum;
    
    private String mRegion;
    
    /**
     * Stays FLAG_STATUS_NONE until setStatus or one of the copy paths sets it.
     */
    private int mStatus = FLAG_STATUS_NONE;
    
    /**
     * The display name is stored separately and is never derived from mStatus. getStatusDesID
     * gives the resource text for the code instead.
     */
    private String mStatusName;
    
    private String mIconUrl;

    private String mCurrentHandlerTime;
    
    /**
     * Starts as an empty list. It has no setter and is only replaced by another item's list in the
     * copy paths, so it is never null.
     */
    private ArrayList<StatusInfo> mSatusInfo = new ArrayList<StatusInfo>();
    
    /**
     * Same rule as the status list: never null, which getDetail relies on when it calls size().
     */
    private ArrayList<ProductInfo> mProductList = new ArrayList<ProductInfo>();

    
    public OpenBoxItem()
    {
    }

    /**
     * Copies every field from item, which must be non-null. The status and product lists become
     * the same list objects as item's, not new lists.
     */
    public OpenBoxItem(OpenBoxItem item)
    {
        mID = item.getID();
        mUser = item.getUser();
        mPhone = item.getPhone();
        mAddress = item.getAddress();
        mRegion = item.getRegion();
        mStatus = item.getStatus();
        mStatusName = item.getStatusName();
        mIconUrl = item.getIconUrl();
        mCurrentHandlerTime = item.getCurrentHandlerTime();
        mSatusInfo = item.getSatusInfo();
        mProductList = item.getProductList();
        mFlowNum = item.getFlowNum();
    }
    
    /**
     * Overwrites every field of this item with item's values, sharing the lists as the copy
     * constructor does. This item's previous lists are dropped, not merged.
     */
    public void copy(OpenBoxItem item)
    {
        mID = item.getID();
        mUser = item.getUser();
        mPhone = item.getPhone();
        mAddress = item.getAddress();
        mRegion = item.getRegion();
        mStatus = item.getStatus();
        mStatusName = item.getStatusName();
        mIconUrl = item.getIconUrl();
        mCurrentHandlerTime = item.getCurrentHandlerTime();
        mSatusInfo = item.getSatusInfo();
        mProductList = item.getProductList();
        mFlowNum = item.getFlowNum();
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String mAddress)
    {
        this.mAddress = mAddress;
    }
    
    // Parses "user;phone;region;address"; malformed input is ignored
    public void setAddressExtend(String addressExtend)
    {
       try
       {
           String[] array = addressExtend.split(";");
           mUser = array[0];
           mPhone = array[1];
           mRegion = array[2];
           mAddress = array[3];
       }
       catch(Exception e)
       {
           
       }
       
    }
    
    public String getFlowNum()
    {
        return mFlowNum;
    }

    public void setFlowNum(String mFlowNum)
    {
        this.mFlowNum = mFlowNum;
    }

    public String getCurrentHandlerTime()
    {
        return mCurrentHandlerTime;
    }

    public void setCurrentHandlerTime(String currentHandlerTime)
    {
        this.mCurrentHandlerTime = currentHandlerTime;
    }

    public String getID()
    {
        return mID;
    }

    public void setID(String mID)
    {
        this.mID = mID;
    }

    public String getUser()
    {
        return mUser;
    }

    public void setUser(String user)
    {
        this.mUser = user;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        this.mPhone = phone;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getRegion()
    {
        return mRegion;
    }

    public void setRegion(String mRegion)
    {
        this.mRegion = mRegion;
    }
    
    public String getStatusName()
    {
        return mStatusName;
    }

    public void setStatusName(String statusName)
    {
        this.mStatusName = statusName;
    }

    public void setIconUrl(String iconUrl)
    {
        this.mIconUrl = iconUrl;
    }

    public String getIconUrl()
    {
        return mIconUrl;
    }

    /**
     * Returns a color resource id for the current status: check red1, handle green, evaluate
     * green_500, finish grey and draft red. None, all, submit and any unknown code get black_20.
     * For example, status 4 gives R.color.green_500.
     */
    public  int getColorID()
    {
        int id;
        switch(mStatus)
        {
            case FLAG_STATUS_NONE:
                id=R.color.black_20;
                break;
            case FLAG_STATUS_CHECK:
                id=R.color.red1;
                break;
            case FLAG_STATUS_HANDLE:
                id=R.color.green;
                break;
            case FLAG_STATUS_EVALUATE:
                id=R.color.green_500;
                break;
            case FLAG_STATUS_FINISH:
                id=R.color.grey;
                break;
            case FLAG_STATUS_ALL:
                id=R.color.black_20;
                break;
            case FLAG_STATUS_DRAFT:
                id=R.color.red;
                break;
            default:
                id=R.color.black_20;
                break;   
        }
        return id;
    }
    
    /**
     * Returns the string resource for the current status. ALL and any unlisted code, such as 3,
     * fall to the default "none" text, so status 6 gives R.string.unhealthy_txt_status_none.
     */
    public  int getStatusDesID()
    {
        int id;
        switch(mStatus)
        {
            case FLAG_STATUS_NONE:
                id=R.string.unhealthy_txt_status_none;
                break;
            case FLAG_STATUS_CHECK:
                id=R.string.unhealthy_txt_status_check;
                break;
            case FLAG_STATUS_HANDLE:
                id=R.string.unhealthy_txt_status_handler;
                break;
            case FLAG_STATUS_SUBMIT:
                id=R.string.unhealthy_txt_status_submit;
                break;
            case FLAG_STATUS_EVALUATE:
                id=R.string.unhealthy_txt_status_evalute;
                break;
            case FLAG_STATUS_FINISH:
                id=R.string.unhealthy_txt_status_finish;
                break;
            case FLAG_STATUS_DRAFT:
                id=R.string.unhealthy_txt_status_draft;
                break;
            default:
                id=R.string.unhealthy_txt_status_none;
                break;   
        }
        return id;
    }
    
    /**
     * Builds six localized labels in the order draft, check, handle, evaluate, finish, all, so
     * index 0 is draft and index 5 is all. None and submit have no entry. The strings are read
     * from context on every call, so they follow the context's current resources.
     */
    public static String[] getOpenBoxFilter(Context context)
    {
        String[] name={context.getString(R.string.unhealthy_txt_status_draft),context.getString(R.string.unhealthy_txt_status_check)
                ,context.getString(R.string.unhealthy_txt_status_handler),context.getString(R.string.unhealthy_txt_status_evalute),
                context.getString(R.string.unhealthy_txt_status_finish),context.getString(R.string.unhealthy_txt_status_all)};
        
        return name;
    }

    public void setStatus(int mStatus)
    {
        this.mStatus = mStatus;
    }

    public ArrayList<StatusInfo> getSatusInfo()
    {
        return mSatusInfo;
    }

    public ArrayList<ProductInfo> getProductList()
    {
        return mProductList;
    }
    
    /**
     * Builds the detail item from the first product only and ignores any further products. An
     * empty product list yields null, so callers must check the result.
     */
    public DetailActivity.DetailItem getDetail()
    {
        DetailActivity.DetailItem item;
        if(mProductList.size()==0)
        {
            item = null;
        }
        else
        {
            item = new DetailActivity.DetailItem();
            ProductInfo product = mProductList.get(0);
            item.setType(product.getType());
            item.setDataType(DetailActivity.DATA_TYPE_OPENBOX);
            item.setSerial(product.getSerialNumber());
            item.setCode(product.getProductCode());
            // When AppInfo.isForeign() is true the English product line name is shown, otherwise
            // the Chinese one.
            if(AppInfo.isForeign())
            {
                item.setLine(product.getProductLineENname());
            }
            else
            {
                item.setLine(product.getProductLineCNname());
            }
            item.setDes(product.getProjectDes());
            // addAll copies the picture entries into the new detail item's own list, so later
            // changes to the product's list do not reach it.
            item.getPics().addAll(product.getPictureList());
            // Region and address are joined with no separator. A part that was never set counts as
            // empty, not as the text "null".
            item.setAddress((mRegion == null ? "" : mRegion) + (mAddress == null ? "" : mAddress));
        }
        return item;
    }
    
    
    /**
     * One product of the record, passed between activities as a Serializable Intent extra. Its
     * picture list starts empty, but setPictureList can swap in a caller's list object, after
     * which both share it.
     */
    public static class ProductInfo implements Serializable
    {
	/**
	 * ProductInfo is serialized on its own as an Intent extra, so this id has to stay fixed for
	 * existing serialized instances to load.
	 */
	private static final long serialVersionUID = 7480088433781378159L;

		private String mID;
        
        private String mType;
        
        private String mSerialNumber;
        
        private String mProductCode;
        
        private String mProductLine;
        
        private String mProductDes;
        
        private String mProductLineCNname;
        
        private String mProductLineENname;
        
        private String mIconUrl;
        
        /**
         * Picture references in the order they were supplied. getProductListDes and DetailItem
         * both read this list.
         */
        private ArrayList<String> mPictureList;
        
        public ProductInfo()
        {
            mPictureList = new ArrayList<String>();
        }
        
        public void setIconUrl(String iconUrl)
        {
            this.mIconUrl = iconUrl;
        }

        public String getIconUrl()
        {
            return mIconUrl;
        }
        
        public String getID()
        {
            return mID;
        }

        public void setID(String mID)
        {
            this.mID = mID;
        }
        
        public String getProjectDes()
        {
            return mProductDes;
        }

        public void setProjectDes(String mProjectDes)
        {
            this.mProductDes = mProjectDes;
        }

        public String getType()
        {
            return mType;
        }

        public void setType(String mType)
        {
            this.mType = mType;
        }

        public String getSerialNumber()
        {
            return mSerialNumber;
        }

        public void setSerialNumber(String mSerialNumber)
        {
            this.mSerialNumber = mSerialNumber;
        }

        public String getProductCode()
        {
            return mProductCode;
        }

        public void setProductCode(String mProductCode)
        {
            this.mProductCode = mProductCode;
        }

        public String getProductLine()
        {
            return mProductLine;
        }

        public void setProductLine(String mProductLine)
        {
            this.mProductLine = mProductLine;
        }

        public String getProductLineENname()
        {
            return mProductLineENname;
        }

        public void setProductLineENname(String mProductLineENname)
        {
            this.mProductLineENname = mProductLineENname;
        }
        
        public String getProductLineCNname()
        {
            return mProductLineCNname;
        }

        public void setProductLineCNname(String mProductLineCNname)
        {
            this.mProductLineCNname = mProductLineCNname;
        }
        
        public ArrayList<String> getPictureList()
        {
            return mPictureList;
        }

        public void setPictureList(ArrayList<String> pictureList)
        {
            this.mPictureList = pictureList;
        }
        
        /**
         * Joins the picture entries, each followed by ";". For example, ["a.jpg","b.jpg"] gives
         * "a.jpg;b.jpg;" and an empty list gives "". Despite the method name, it reads the picture
         * list, not products.
         */
        public String getProductListDes()
        {
            String result="";
            for(String item:mPictureList)
            {
                result+=item+";";        
            }
            return result;        
        }
        
    }
    
    /**
     * One entry of the status history: a status code, its display name, a submit time kept as text
     * and free-text info.
     */
    public static class StatusInfo implements Serializable
    {
	private static final long serialVersionUID = -6341505984932160220L;
		private String mStatusName;
        private int mStatus;
        private String mSubmitTime;
        private String mInfo;
        
        public String getStatusName()
        {
            return mStatusName;
        }
        public void setStatusName(String mStatusName)
        {
            this.mStatusName = mStatusName;
        }
        public int getStatus()
        {
            return mStatus;
        }
        public void setStatus(int mStatus)
        {
            this.mStatus = mStatus;
        }
        public String getSubmitTime()
        {
            return mSubmitTime;
        }
        public void setSubmitTime(String mSubmitTime)
        {
            this.mSubmitTime = mSubmitTime;
        }
        public String getInfo()
        {
            return mInfo;
        }
        public void setInfo(String mInfo)
        {
            this.mInfo = mInfo;
        }
        /**
         * Same mapping as the outer getStatusDesID, except there is no draft case. An entry with
         * status 0 therefore maps to the "none" text, as do 6 and any unknown code.
         */
        public  int getStatusDesID()
        {
            int id;
            switch(mStatus)
            {
                case FLAG_STATUS_NONE:
                    id=R.string.unhealthy_txt_status_none;
                    break;
                case FLAG_STATUS_CHECK:
                    id=R.string.unhealthy_txt_status_check;
                    break;
                case FLAG_STATUS_HANDLE:
                    id=R.string.unhealthy_txt_status_handler;
                    break;
                case FLAG_STATUS_SUBMIT:
                    id=R.string.unhealthy_txt_status_submit;
                    break;
                case FLAG_STATUS_EVALUATE:
                    id=R.string.unhealthy_txt_status_evalute;
                    break;
                case FLAG_STATUS_FINISH:
                    id=R.string.unhealthy_txt_status_finish;
                    break;
                default:
                    id=R.string.unhealthy_txt_status_none;
                    break;   
            }
            return id;
        }
    }

	/**
	 * String key names. Several share a value: KEY_DATA_CURRENT_STATUS and KEY_DATA_DETAIL_STATUS
	 * are both "status", and "serialNumber", "productCode" and "productLine" each appear under two
	 * constants.
	 */
	public static final String KEY_DATA_STATUS = "flowStatus";
	
	public static final String KEY_DATA_FLOWNUM = "flowNum";
	
	public static final String KEY_DATA_PRODUCT_DES = "productDes";
    
	public static final String KEY_DATA_PRODUCT_SERIALNUM = "serialNumber";
    
    public static final String KEY_DATA_PRODUCT_CODE = "productCode";
    
    public static final String KEY_DATA_PRODUCT_LINE_CN_NAME = "productLineCnName";
    
    public static final String KEY_DATA_PRODUCT_LINE_EN_NAME = "productLineEnName";
    
    public static final String KEY_DATA_PRODUCT_INFO = "productInfo";
    
    public static final String KEY_DATA_PRODUCT_LINE = "productLine";
    
    public static final String KEY_DATA_PRODUCT_ICON = "productIcon";
    
    public static final String KEY_DATA_PRODUCT_ADDRESS = "address";
    
    public static final String KEY_DATA_ICON_URL = "picPath";
	
	public static final String KEY_DATA_BASEINFO = "baseInfo";
	
	public static final String KEY_DATA_DETAILLIST = "detailList";
	
	public static final String KEY_DATA_FILELIST = "fileList";
	
	public static final String KEY_DATA_ID = "id";
	
	public static final String KEY_DATA_TYPE = "type";
	
	public static final String KEY_DATA_CREATE_TIME = "createTime";
	
	public static final String KEY_DATA_CURRENT_STATUS = "status";
	
	public static final String KEY_DATA_TOTAL_PAGE = "totalPage";
	
	public static final String KEY_DATA_CURRENT_PAGE = "currentPage";
	
	public static final String KEY_DATA_DETAIL_DOMAINPATH = "domainPath";
	
	public static final String KEY_DATA_DETAIL_FILEPATH = "filePath";
	
	public static final String KEY_DATA_DETAIL_INFO = "flowDescription";
	
	public static final String KEY_DATA_DETAIL_STATUS = "status";
	
	public static final String KEY_DATA_DETAIL_STATUSNAME = "statusName";
	
	public static final String KEY_DATA_DETAIL_SERIALNUM = "serialNumber";
	
	public static final String KEY_DATA_DETAIL_PRODUCTYPE = "modelType";
	
	public static final String KEY_DATA_DETAIL_PRODUCTCODE = "productCode";
	
	public static final String KEY_DATA_DETAIL_PRODUCTLINE = "productLine";
	
	public static final String KEY_DATA_DETAIL_PRODUCTDES = "productDescription";
	


}
