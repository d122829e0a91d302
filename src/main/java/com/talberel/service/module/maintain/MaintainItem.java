/*
 * Holds one repair order as a serializable value that screens pass to each other as an intent
 * extra. It carries the order's id, flow number, courier and outlet details, handling times, a
 * numeric status, the customer's contact fields, and two lists: the status history and the
 * products. getStatusDesID and getColorID map the status flags to text and color resources, and
 * getMaintainFilter returns labels in the same order as the flag values. getDetail builds a
 * DetailActivity.DetailItem from the first product plus the order's courier, outlet and address
 * data. getDetailTime turns the handling start and end into a day count rounded to half days.
 */
package com.talberel.service.module.maintain;

import android.content.Context;
import android.text.TextUtils;

import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.module.DetailActivity;
import com.talberel.service.utils.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class MaintainItem implements Serializable
{
    /**
     * A fixed id lets instances written by one build of this class be read by another, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -4222208557971934302L;
    
    public final static String KEY_DATA_DETAIL_INFO = "productDescription";
    public final static String KEY_DATA_DETAIL_TYPE = "modelType";
    /**
     * Same text as KEY_DATA_CURRENT_STATUS, so both keys name one field.
     */
    public final static String KEY_DATA_DETAIL_STATUS = "status";
    public final static String KEY_DATA_DETAIL_STATUSNAME = "statusName";
    
    public final static String KEY_DATA_PRODUCT_INFO = "productInfo";
    public final static String KEY_DATA_PRODUCT_NETWORK = "serviceOutlets";
    public final static String KEY_DATA_PRODUCT_CODE = "productCode";
    public static final String KEY_DATA_PRODUCT_ICON = "productIcon";
    public static final String KEY_DATA_PRODUCT_DES = "productDes";
    public static final String KEY_DATA_PRODUCT_LINE = "productLine";
    public static final String KEY_DATA_PRODUCT_LINE_EN_NAME = "productLineEnName";
    public static final String KEY_DATA_PRODUCT_LINE_CN_NAME = "productLineCnName";
    public static final String KEY_DATA_PRODUCT_SERIALNUM = "serialNumber";
    
    public final static String KEY_DATA_ID = "id";
    public final static String KEY_DATA_FLOWNUM = "flowNum";
    public final static String KEY_DATA_FILELIST = "fileList";
    public final static String KEY_DATA_CURRENT_STATUS = "status";
    public final static String KEY_DATA_STATUS = "flowStatus";
    public final static String KEY_DATA_DETAILLIST = "detailList";
    public final static String KEY_DATA_BASEINFO = "baseInfo";
    public final static String KEY_DATA_CREATE_TIME = "createTime";
    public final static String KEY_DATA_REASON = "reason";
    public final static String KEY_DATA_TOTAL_PAGE = "totalPage";
    public final static String KEY_DATA_DETAIL_START_TIME = "dealStartTime";
    public final static String KEY_DATA_DETAIL_END_TIME = "dealEndTime";
    public final static String KEY_DATA_CURRENT_PAGE = "currentPage";
    public final static String KEY_DATA_PAY_TYPE = "paymentType";
    public final static String KEY_DATA_TYPE = "type";
    public final static String KEY_DATA_NETWORK = "stationName";
    public final static String KEY_DATA_ICON_URL = "picPath";
    public final static String KEY_DATA_PRODUCT_EXPRESS = "express";
    public final static String KEY_DATA_PRODUCT_EXPRESSNUM = "expressnum";
    public final static String KEY_DATA_PRODUCT_ADDRESS = "address";

    /**
     * NONE marks an item whose status was never set, and 0 to 6 are the order's steps. ALL has no
     * case in getStatusDesID or getColorID, so an item holding it gets the none text and the
     * default color.
     */
    public final static int FLAG_STATUS_NONE = -1;
    public final static int FLAG_STATUS_DRAFT = 0;
    public final static int FLAG_STATUS_CHECK = 1;
    public final static int FLAG_STATUS_CONFIRM = 2;
    public final static int FLAG_STATUS_FEEDBACK = 3;
    public final static int FLAG_STATUS_MAINTAIN = 4;
    public final static int FLAG_STATUS_EVALUATE = 5;
    public final static int FLAG_STATUS_FINISH = 6;
    public final static int FLAG_STATUS_ALL = 7;
    
    private String mID;
    private String mExpress;
    private String mExpressNum;
    private String mFlowNum;
    /**
     * Starts at NONE, so an item never given a status falls to the default text and color.
     */
    private int mStatus = FLAG_STATUS_NONE;
    private String mNetwork;
    private String mStatusName;
    private String mIconUrl;
    
    private String mDealStartTime;
    private String mDealEndTime;
    
    private String mCurrentHandlerTime;
    /**
     * Both lists start empty and have no setter, so callers fill them through the list the getter
     * returns; copy can replace them with another item's lists.
     */
    private ArrayList<StatusInfo> mSatusInfo = new ArrayList<StatusInfo>();
    private ArrayList<ProductInfo> mProductList = new ArrayList<ProductInfo>();
    
    /**
     * These four are set one by one or together by setAddressExtend; getDetail joins region and
     * address.
     */
    private String mUsername;
    private String mUserPhone;
    private String mRegion;
    private String mAddress;
    private String mPrice;
    
    public String getDealStartTime()
    {
        return mDealStartTime;
    }

    public void setDealStartTime(String dealStartTime)
    {
        this.mDealStartTime = dealStartTime;
    }

    public String getDealEndTime()
    {
        return mDealEndTime;
    }

    public void setDealEndTime(String dealEndTime)
    {
        this.mDealEndTime = dealEndTime;
    }

    public String getUsername()
    {
        return mUsername;
    }

    public void setUsername(String username)
    {
        this.mUsername = username;
    }

    public String getUserPhone()
    {
        return mUserPhone;
    }

    public void setUserPhone(String userPhone)
    {
        this.mUserPhone = userPhone;
    }

    public String getRegion()
    {
        return mRegion;
    }

    public void setRegion(String region)
    {
        this.mRegion = region;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public void setPrice(String price)
    {
        this.mPrice = price;
    }

    public String getFlowNum()
    {
        return mFlowNum;
    }

    public void setFlowNum(String flowNum)
    {
        this.mFlowNum = flowNum;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        this.mAddress = address;
    }

    /**
     * Returns the handling time in days as text, or an empty string when either time is missing.
     * The value from DateUtils.timeCompareValue is divided by 86,400,000, the milliseconds in a
     * day, so the code treats it as milliseconds.
     */
    public CharSequence getDetailTime()
    {
        String result = "";
        if (!TextUtils.isEmpty(mDealStartTime) && !TextUtils.isEmpty(mDealEndTime))
        {
            long during = DateUtils.timeCompareValue(mDealStartTime, mDealEndTime);
            
            float f = (float) during / (1000 * 60 * 60 * 24) ;
            
            // Rounding to two places first decides the half step. 2.496 days becomes 2.50, whose
            // fraction 0.50 gives floor(3.0) - 0.5 = 2.5. 2.3 has fraction 0.30 and gives
            // floor(2.3) = 2.0. The result is a whole or a half number.
            BigDecimal b = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP);
            
            // round the number of days to a half day
            float score = (b.doubleValue() - b.intValue() >= 0.5)? (float) Math.floor(b.doubleValue() + 0.5) - 0.5f: (float)(Math.floor(b.doubleValue()));
            
            // String.valueOf on a float keeps one decimal, so two days reads "2.0", not "2".
            result = String.valueOf(score); 
        }
        return result;
    }
    
    /**
     * Splits a semicolon-joined string into name, phone, region and address, in that order, and
     * ignores parts past the fourth. With fewer parts, the index error is caught after the earlier
     * fields were set: "n;p" sets name and phone and leaves region and address as they were. A
     * null string changes nothing. String.split drops trailing empty parts, so "a;b;;" also yields
     * only two.
     */
    public void setAddressExtend(String info)
    {
        try
        {
            String[] exts = info.split(";");
            mUsername = exts[0];
            mUserPhone = exts[1];
            mRegion = exts[2];
            mAddress = exts[3];
        }
        catch (Exception e)
        {
        }
    }
    
    public String getCurrentHandlerTime()
    {
        return mCurrentHandlerTime;
    }
    
    public void setCurrentHandlerTime(String mCurrentHandlerTime)
    {
        this.mCurrentHandlerTime = mCurrentHandlerTime;
    }

    public String getNetwork()
    {
        return mNetwork;
    }
    
    public void setNetwork(String mNetwork)
    {
        this.mNetwork = mNetwork;
    }
    
    public String getID()
    {
        return mID;
    }

    public void setID(String iD)
    {
        mID = iD;
    }
    
    public String getExpress()
    {
        return mExpress;
    }

    public void setExpress(String mExpress)
    {
        this.mExpress = mExpress;
    }

    public String getExpressNum()
    {
        return mExpressNum;
    }

    public void setExpressNum(String mExpressNum)
    {
        this.mExpressNum = mExpressNum;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getStatusName()
    {
        return mStatusName;
    }
    
    public void setStatusName(String mStatusName)
    {
        this.mStatusName = mStatusName;
    }
    
    public String getIconUrl()
    {
        return mIconUrl;
    }
    
    public void setIconUrl(String mIconUrl)
    {
        this.mIconUrl = mIconUrl;
    }
    
    /**
     * Copies the id, courier, outlet, status, icon, handler time and both lists, and leaves flow
     * number, handling times, contact fields and price unchanged. The lists are assigned, not
     * duplicated, so both items then share them and a change through either shows in the other.
     */
    public void copy(MaintainItem item)
    {
        mID = item.getID();
        mExpress = item.getExpress();
        mExpressNum = item.getExpressNum();
        mNetwork = item.getNetwork();
        mStatus = item.getStatus();
        mStatusName = item.getStatusName();
        mIconUrl = item.getIconUrl();
        mCurrentHandlerTime = item.getCurrentHandlerTime();
        mSatusInfo = item.getSatusInfo();
        mProductList = item.getProductList();
    }
    
    public DetailActivity.DetailItem getDetail()
    {
        // Returns null when there are no products. Otherwise only the first product fills the
        // product fields, whatever follows it in the list.
        DetailActivity.DetailItem item = null;
        if (mProductList.size() == 0)
        {
            return item;
        }
        else
        {
            item = new DetailActivity.DetailItem(); 
            ProductInfo product = mProductList.get(0);
            
            item.setType(product.getType());
            item.setDataType(DetailActivity.DATA_TYPE_REPAIR);
            item.setSerial(product.getSerialNumber());
            // Foreign mode shows the English product line name; otherwise the Chinese one is used.
            if (AppInfo.isForeign())
            {
                item.setLine(product.getProductLineENname());
            }
            else
            {
                item.setLine(product.getProductLineCNname());
            }
            item.setDes(product.getProjectDes());
            // Appends the product's picture entries to the list the detail item exposes rather
            // than replacing that list.
            item.getPics().addAll(product.getPictureList());
            
            item.setExpress(mExpress);
            item.setExpressNum(mExpressNum);
            item.setNetwork(mNetwork);
            
            try
            {
                // A part that was never set counts as empty, not as the text "null".
                item.setAddress((mRegion == null ? "" : mRegion) + (mAddress == null ? "" : mAddress));
            }
            catch (Exception e)
            {
            }
        }
        return item;
    }
    
    /**
     * Maps the status flag to a string resource id; NONE, ALL and any value without a case give
     * the none text.
     */
    public int getStatusDesID()
    {
        int status = R.string.maintian_txt_status_none;
        switch (mStatus)
        {
        case MaintainItem.FLAG_STATUS_CHECK:
            status = R.string.maintian_txt_status_check;
            break;
        case MaintainItem.FLAG_STATUS_CONFIRM:
            status = R.string.maintian_txt_status_confirm;
            break;
        case MaintainItem.FLAG_STATUS_DRAFT:
            status = R.string.maintian_txt_status_draft;
            break;
        case MaintainItem.FLAG_STATUS_EVALUATE:
            status = R.string.maintian_txt_status_evaluate;
            break;
        case MaintainItem.FLAG_STATUS_FEEDBACK:
            status = R.string.maintian_txt_status_feedback;
            break;
        case MaintainItem.FLAG_STATUS_FINISH:
            status = R.string.maintian_txt_status_finish;
            break;
        case MaintainItem.FLAG_STATUS_MAINTAIN:
            status = R.string.maintian_txt_status_maintain;
            break;
        default:
            status = R.string.maintian_txt_status_none;
            break;
        }
        return status;
    }
    
    /**
     * Label i matches the flag whose value is i, from DRAFT at 0 to ALL at 7, so index i of the
     * array names flag value i. Reordering either the labels or the constants breaks that match.
     */
    public static String[] getMaintainFilter(Context context)
    {
        String[] status = new String[] {
                context.getString(R.string.maintian_txt_status_draft),
                context.getString(R.string.maintian_txt_status_check),
                context.getString(R.string.maintian_txt_status_confirm),
                context.getString(R.string.maintian_txt_status_feedback),
                context.getString(R.string.maintian_txt_status_maintain),
                context.getString(R.string.maintian_txt_status_evaluate),
                context.getString(R.string.maintian_txt_status_finish),
                context.getString(R.string.maintian_txt_status_all)
        };
        return status;
    }
    
    /**
     * Maps the status flag to a color resource id; NONE, ALL and unknown values keep black_20.
     */
    public int getColorID()
    {
        int color = R.color.black_20;
        switch (mStatus)
        {
        case MaintainItem.FLAG_STATUS_CHECK:
            color = R.color.red1;
            break;
        case MaintainItem.FLAG_STATUS_CONFIRM:
            color = R.color.green;
            break;
        case MaintainItem.FLAG_STATUS_DRAFT:
            color = R.color.red;
            break;
        case MaintainItem.FLAG_STATUS_EVALUATE:
            color = R.color.green_500;
            break;
        case MaintainItem.FLAG_STATUS_FEEDBACK:
            color = R.color.blue;
            break;
        case MaintainItem.FLAG_STATUS_FINISH:
            color = R.color.grey;
            break;
        case MaintainItem.FLAG_STATUS_MAINTAIN:
            color = R.color.orange;
            break;
        default:
            break;
        }
        return color;
    }
    
    /**
     * Takes any int without a range check; values outside 0 to 6 fall to the default text and
     * color.
     */
    public void setStatus(int status)
    {
        this.mStatus = status;
    }
    
    /**
     * Returns the field itself, so a caller's changes to the list update this item.
     */
    public ArrayList<StatusInfo> getSatusInfo()
    {
        return mSatusInfo;
    }
    
    public ArrayList<ProductInfo> getProductList()
    {
        return mProductList;
    }
    
    /**
     * Serializable because a MaintainItem carries these in its list when it is passed on as an
     * extra.
     */
    public static class ProductInfo implements Serializable
    {
        private static final long serialVersionUID = 7480088433781378159L;
        private String mID;
        private String mType;
        private String mSerialNumber;
        private String mProductLine;
        /**
         * Starts empty; setPictureList swaps in the caller's list, which then backs getDetail and
         * getProductListDes.
         */
        private ArrayList<String> mPictureList = new ArrayList<String>();
        private String mProductDes;
        private String mProductLineENname;
        private String mProductLineCNname;
        private String mIconUrl;
        
        public String getIconUrl()
        {
            return mIconUrl;
        }
        
        public void setIconUrl(String mIconUrl)
        {
            this.mIconUrl = mIconUrl;
        }
        
        public String getID()
        {
            return mID;
        }

        public void setID(String iD)
        {
            mID = iD;
        }

        /**
         * Returns mProductDes, which getDetail uses as the detail description.
         */
        public String getProjectDes()
        {
            return mProductDes;
        }

        public void setProjectDes(String projectDes)
        {
            this.mProductDes = projectDes;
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
        
        public String getProductLine()
        {
            return mProductLine;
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

        public void setProductLine(String mProductLine)
        {
            this.mProductLine = mProductLine;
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
         * Puts a semicolon after each picture entry: ["a", "b"] gives "a;b;", and an empty list
         * gives "".
         */
        public String getProductListDes()
        {
            String result = "";
            for (String item: mPictureList)
            {
                result += item + ";";
            }
            return result;
        }
    } 
    
    /**
     * One step of an order's status history. MaintianDetailAdapter draws a step whose submit time
     * is null as not yet reached, so a null here means something different from an empty string.
     */
    public static class StatusInfo implements Serializable
    {
        private static final long serialVersionUID = -6341505984932160220L;
        
        private String mSubmitTime;
        private String mInfo;
        /**
         * Separate from the order's own status; the adapter reads only submit time, info and
         * status name.
         */
        private int mStatus;
        private String mStatusName;
        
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
        
        public void setSubmitTime(String mSubmit)
        {
            this.mSubmitTime = mSubmit;
        }
        
        public String getInfo()
        {
            return mInfo;
        }
        
        public void setInfo(String mInfo)
        {
            this.mInfo = mInfo;
        }
        
        public String getStatusName()
        {
            return mStatusName;
        }
        
        public void setStatusName(String mStatusName)
        {
            this.mStatusName = mStatusName;
        }
    }
}
