/*
 * Holds one shared in-memory cache of server data for the app: IM server endpoints, customer
 * service types, product lines and the user's delivery addresses, plus a district list parsed from
 * a bundled asset. Each request method builds an HttpRequest, clears its target list on response,
 * fills it from the JSON body and records the outcome in a matching isLoad flag. Callers read
 * results through the getters, so they should check the flag or wait for the callback before
 * reading. init must have run with a Context before requestDistrict, which reads that static
 * context.
 */
package com.talberel.service.module;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.Urls;
import com.talberel.service.common.XmlUtils;
import com.talberel.service.module.im.CustomerOnlineItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {


    /**
     * Request names given as the last HttpRequest argument for the IM and address requests; these
     * strings can also be passed to cancleRequest.
     */
    public static final String KEY_REQUEST_ADDRESS = "request_address";
    public static final String KEY_REQUEST_IM = "request_im";
    /**
     * Single shared instance, created by whichever of init or getInstance runs first and never
     * replaced afterwards.
     */
    private static ResourceManager sResourceLoad;
    /**
     * Static, replaced on every init call; only requestDistrict reads it.
     */
    private static Context mContext;
    /**
     * Plain-text bodies the customer-list endpoint may send instead of a JSON array; either one is
     * treated as a failure.
     */
    public static final String KEY_FAIL = "fail";
    public static final String KEY_NO_DATA = "no data";
    /**
     * Caches filled by the request methods. Each response handler clears its list before parsing,
     * so a non-success status leaves the list empty rather than holding old entries.
     */
    private ArrayList<CustomerOnlineItem> mCustomerList = new ArrayList<CustomerOnlineItem>();
    private ArrayList<ProductLineItem> mProductLine = new ArrayList<ProductLineItem>();
    private ArrayList<AddressItem> mAddressList = new ArrayList<AddressItem>();
    /**
     * Returns the cached list itself rather than a copy, so callers that change it change the
     * cache.
     */
    public ArrayList<AddressItem> getAddressList() {
        return mAddressList;
    }
    /**
     * With exactly one address, that address is returned whatever its flag. Otherwise the first
     * entry with isDefault equal to 1 is returned. For three addresses flagged 0,1,1 this gives
     * the second one. No flagged entry, or an empty list (size 0 is not 1 and the loop never
     * runs), gives null.
     */
    public AddressItem getDefaultAddress() {
        if(mAddressList.size()!=1){
            for (int i = 0; i < mAddressList.size(); i++) {
                if(mAddressList.get(i).getDefaultvalue() == 1){
                    return mAddressList.get(i);
                }
            }
        }else{
            return mAddressList.get(0);
        }
        return null;
    }

    public boolean isLoadIM(){
        return isLoadIM;
    }




    /**
     * One IM address object reused across requestImData calls; each successful response appends
     * its hosts to this object's mina host list.
     */
    private ImAddressItem mImAddress = new ImAddressItem();
    private DistrictModel mDistrictModel;

    /**
     * Load flags: true only after the matching request has parsed a success response. The customer
     * and IM handlers set them back to false on failure.
     */
    protected boolean isLoadAddress;
    protected boolean isLoadCustomerList;
    protected boolean isLoadProductLine;
    protected boolean isLoadIM;
    private ResourceManager() {

    }

    public boolean isLoadAddress() {
        return isLoadAddress;
    }

    public void setLoadAddress(boolean isLoadAddress) {
        this.isLoadAddress = isLoadAddress;
    }

    public boolean isLoadCustomerList() {
        return isLoadCustomerList;
    }

    public boolean isLoadProductLine() {
        return isLoadProductLine;
    }

    public void setLoadProductLine(boolean isLoadProductLine) {
        this.isLoadProductLine = isLoadProductLine;
    }

    /**
     * Stores the context on every call but creates the instance only once, so a later init swaps
     * the context without clearing cached data.
     */
    public static void init(Context context) {
        mContext = context;
        if (sResourceLoad == null) {
            sResourceLoad = new ResourceManager();
        }
    }

    /**
     * May create the instance before init, in which case mContext stays null until init is called.
     */
    public static ResourceManager getInstance() {
        if (sResourceLoad == null) {
            sResourceLoad = new ResourceManager();
        }
        return sResourceLoad;
    }

    /**
     * Created lazily on first use; requestDistrict does not assign it.
     */
    public DistrictModel getDistrict() {
        if (mDistrictModel == null) {
            mDistrictModel = new DistrictModel();
        }
        return mDistrictModel;
    }

    /**
     * Loads the customer service types. The callback may be null; then only isLoadCustomerList
     * records the outcome.
     */
    public void requestCustomerList(final RequestCallBack callback) {
        HttpRequest request = new HttpRequest( Urls.Link.IM_CUSTOMER_LIST,
                "requestCustomerList");
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {

            @Override
            public void OnPreExcute() {

            }

            @Override
            public void OnResponse(String object) throws JSONException {
                mCustomerList.clear();
                // The sentinel strings are checked before JSON parsing because they are not valid
                // JSON arrays.
                if (TextUtils.equals(object, KEY_FAIL)
                        || TextUtils.equals(object, KEY_NO_DATA)) {
                    isLoadCustomerList = false;
                    if (callback != null) {
                        callback.OnFail();
                    }
                } else {
                    // The body is expected to be a JSON array of objects, each with typeId and
                    // typeName strings.
                    JSONArray array = new JSONArray(object);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jobject = array.getJSONObject(i);
                        CustomerOnlineItem item = new CustomerOnlineItem();
                        item.setTypeID(jobject.getString("typeId"));
                        item.setTypeName(jobject.getString("typeName"));
                        mCustomerList.add(item);
                    }
                    isLoadCustomerList = true;
                    if (callback != null) {
                        callback.OnSuccess();
                    }
                }
            }

            @Override
            public void OnErrorResponse(VolleyError error) {
                // A network error does not clear mCustomerList, so entries from an earlier success
                // stay readable even though the flag is now false.
                isLoadCustomerList = false;
                if (callback != null) {
                    callback.OnFail();
                }
            }

            @Override
            public void OnPostExcute() {

            }
        });
        request.excuteStringRquest();

    }

    /**
     * Fetches the logged-in user's addresses, sending the account and token from Session. There is
     * no callback; callers learn of success only through isLoadAddress.
     */
    public void requestAddressData() {
        ApiParams para = new ApiParams();
        para.add("username", Session.getInstance().getAccount());
        para.add("token", Session.getInstance().getToken());
        HttpRequest request = new HttpRequest(Urls.Link.ADDRESS_LIST, para,
                KEY_REQUEST_ADDRESS);
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {

            @Override
            public void OnPreExcute() {

            }

            @Override
            public void OnResponse(String object) throws JSONException {
                mAddressList.clear();
                 // The body is a JSON object whose status must be 1. Its data field holds the
                 // address array, parsed from its string form.
                 JSONObject jsonobject = new JSONObject(object);
                 int status = jsonobject.getInt("status");

                 if(status ==1){
                     String data = jsonobject.getString("data");
                     JSONArray array = new JSONArray(data);
                     for(int i =0;i<array.length();i++){
                         AddressItem item = new AddressItem();
                         JSONObject jobject = array.getJSONObject(i);
                         item.setId(jobject.getString("id"));
                         item.setPhone(jobject.getString("phone"));
                         item.setUser(jobject.getString("contact"));
                         item.setAddressExtend(jobject.getString("address"));
                         // isDefault is read as an int; getDefaultAddress treats 1 as the default
                         // address.
                         item.setDefaultvalue(jobject.getInt("isDefault"));
                         mAddressList.add(item);
                     }
                     // Only set to true here. A non-1 status or an error leaves the flag
                     // unchanged, so only setLoadAddress can reset it.
                     isLoadAddress = true;
                 }

            }

            @Override
            public void OnErrorResponse(VolleyError error) {

            }

            @Override
            public void OnPostExcute() {

            }
        });
        request.excuteStringRquest();

    }

    /**
     * Loads product lines. The toast is shown only when isshow is true and toast is non-null,
     * either on a non-1 status or on a network error.
     */
    public void requestProductLine(final boolean isshow,final Toast toast) {
        HttpRequest request = new HttpRequest(Urls.Link.PRODUCT_LINE,
                "requestProductLine");
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {

            @Override
            public void OnPreExcute() {

            }

            @Override
            public void OnResponse(String object) throws JSONException {
                mProductLine.clear();
                JSONObject jobject = new JSONObject(object);
                int status = jobject.getInt("status");
                if (status == 1) {
                    String data = jobject.getString("data");
                    JSONArray jarray = new JSONArray(data);

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsobject = jarray.getJSONObject(i);
                        ProductLineItem item = new ProductLineItem();
                        item.setLineName(jsobject.getString("lineName"));
                        item.setLineEnName(jsobject.getString("lineNameEn"));
                        item.setId(jsobject.getString("id"));
                        mProductLine.add(item);
                    }
                }else{
                    if(isshow&&toast!=null){
                        toast.show();
                    }
                }
                // Set to true even when status is not 1, so the flag means a response arrived, not
                // that the list is non-empty.
                isLoadProductLine = true;
            }

            @Override
            public void OnErrorResponse(VolleyError error) {
                if(isshow&&toast!=null){
                    toast.show();
                }
            }

            @Override
            public void OnPostExcute() {

            }
        });
        request.excuteStringRquest();
    }

    /**
     * Parses province_data.xml from the app assets through XmlUtils; try-with-resources closes the
     * stream. Any exception, including a null context, is only printed.
     */
    public void requestDistrict() {
        try (InputStream is = mContext.getResources().getAssets()
                    .open("province_data.xml",Context.MODE_PRIVATE)) {
            XmlUtils.parse(is);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The returned names follow the order of mCustomerList, so index i chosen from this array maps
     * back to the same entry through getCustomerTypeID(i).
     */
    public String[] getCustomerList() {
        String[] result = new String[mCustomerList.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mCustomerList.get(i).getTypeName();
        }
        return result;
    }

    /**
     * which must be a valid index into the cached list, or ArrayList.get throws.
     */
    public String getCustomerTypeID(int which) {
        return mCustomerList.get(which).getTypeID();
    }

    /**
     * Uses English names when AppInfo.isForeign is true and local names otherwise. Positions match
     * getProductLineID.
     */
    public String[] getProductLine() {
        boolean isforgin = AppInfo.isForeign();
        String[] result = new String[mProductLine.size()];
        for (int i = 0; i < result.length; i++) {
            if (isforgin) {
                result[i] = mProductLine.get(i).getLineEnName();
            } else {
                result[i] = mProductLine.get(i).getLineName();
            }
        }
        return result;
    }

    /**
     * Linear search by id that stops at the first match; an unknown id or an empty cache gives an
     * empty string.
     */
    public String getProductLine(String id) {
        String result = "";
        for (int i = 0; i < mProductLine.size(); i++) {
            if (TextUtils.equals(id, mProductLine.get(i).getId())) {
                if (AppInfo.isForeign()) {
                    result = mProductLine.get(i).getLineEnName();
                } else {
                    result = mProductLine.get(i).getLineName();
                }
                break;
            }
        }
        return result;
    }

    /**
     * Only the upper bound is checked: an index equal to or past the size, for example 3 with
     * three lines, gives an empty string.
     */
    public String getProductLineID(int which) {

        if(which>=mProductLine.size()){
            return "";
        }
        return mProductLine.get(which).getId();
    }

    /**
     * Starts the IM, customer-type and product-line requests with no callback or toast, so their
     * outcome shows only in the load flags. The district asset is parsed in between.
     */
    public void startLoad() {
        requestImData(null);
        requestDistrict();
        requestCustomerList(null);
        requestProductLine(false,null);
    }

    /**
     * Passes the name straight to HttpRequest.cancelAll.
     */
    public void cancleRequest(String request){
        HttpRequest.cancelAll(request);
    }
    /**
     * Matches addresses by id, not by object identity.
     */
    public void removeAddress(AddressItem item){
          for(int i =0;i<mAddressList.size();i++){
              if(TextUtils.equals(mAddressList.get(i).getId(), item.getId())){
                  mAddressList.remove(i);
              }
          }
    }

    /**
     * Fetches the IM server endpoints. On success it publishes them into the static Urls.Link
     * fields and calls setImLink, so other code that reads Urls.Link sees the new values.
     */
    public void requestImData(final RequestCallBack callback) {

        HttpRequest request = new HttpRequest(Urls.Link.IM_ADDRESS_LIST,
                KEY_REQUEST_IM);
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {

            @Override
            public void OnPreExcute() {

            }

            @Override
            public void OnResponse(String object) throws JSONException {
                JSONObject jsonobject = new JSONObject(object);
                mImAddress.setImhost(jsonobject.getString("websocket"));
                mImAddress.setWebSocketPort(jsonobject.getString("websocketPort"));
                mImAddress.setMinaPort(jsonobject.getInt("minaPort"));

                // minaServer arrives as a string containing a JSON array of host strings, so it is
                // parsed a second time.
                JSONArray array = new JSONArray(jsonobject.getString("minaServer"));

                for(int i =0;i<array.length();i++){
                    String item = array.getString(i);

                    // Appended to the list already held by the shared mImAddress; the list is not
                    // cleared first.
                    mImAddress.getMinaHostList().add(item);

                }

                // Success is judged only by whether any mina host is listed. An empty list counts
                // as failure even though the JSON parsed.
                if(mImAddress.getMinaHostList().size()==0){
                    isLoadIM = false;
                    if (callback != null) {
                        callback.OnFail();
                    }

                }else {
                    isLoadIM = true;
                    // The Urls.Link fields must be set before setImLink is called.
                    Urls.Link.IM_MIMA_HOST = mImAddress.getMinaHost();
                    Urls.Link.IM_WEB_SOCKET = mImAddress.getImhost();
                    Urls.Link.IM_PORT = mImAddress.getMinaPort();
                    Urls.Link.IM_WEB_SOCKET_PORT = mImAddress.getWebSocketPort();
                    Urls.Link.setImLink();
                    if (callback != null) {
                        callback.OnSuccess();
                    }
                }
            }

            @Override
            public void OnErrorResponse(VolleyError error) {
                if (callback != null) {

                    callback.OnFail();
                }
                isLoadIM = false;

            }

            @Override
            public void OnPostExcute() {

            }
        });
        request.excuteStringRquest();

    }

}
