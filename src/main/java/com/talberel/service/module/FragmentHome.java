/*
 * Builds the app's home screen from three server feeds: news headlines, advertisement images and
 * store products, each fetched with an HttpRequest tagged by its item class name. The host
 * activity is captured in onAttach. onCreateView binds the views, and initView creates the
 * main-looper Handler before the first MSG_LOAD_DATA is posted. Ad and news responses replace the
 * contents of two fragment pagers, and store responses fill two fixed product tiles. The news
 * pager advances every 15 seconds through MSG_SHOW_NEWS, which onStart starts and onStop cancels.
 * Pull-to-refresh repeats the three requests, and onDestroy cancels any still pending by tag.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.BaseFragment;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.IFragmentItemClick;
import com.talberel.service.common.WebActivity;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.door.DoorActivity;
import com.talberel.service.module.im.ImActivity;
import com.talberel.service.module.maintain.MaintainActivity;
import com.talberel.service.module.openbox.OpenBoxActivity;
import com.talberel.service.module.store.StoreItem;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.views.TextView;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshScrollView;
import com.duobgo.ui.view.MarqueeTextView;
import com.duobgo.ui.viewpagerindicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three listeners: onItemClick handles the grid entries, onClick handles the three image
 * buttons, and onRefresh handles the pull-to-refresh scroll view.
 */
public class FragmentHome extends BaseFragment implements IFragmentItemClick,View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView>{

    /**
     * Set by the cast in onAttach, so a host that is not a MainActivity fails there with a
     * ClassCastException.
     */
    private MainActivity mActivity;
    private ViewPager mViewPaper;
    private ViewPager mNewsPaper;
    private CirclePageIndicator mIndicator;
    private ScreenSlidePagerAdapter mAdapter;
    private NewSlidePagerAdapter mNewsAdapter;
    /**
     * Each response clears and refills its own list; the pager adapters keep copies, so a later
     * clear does not empty the pages already shown.
     */
    private ArrayList<HomeNewsItem> mNewsContent = new ArrayList<HomeNewsItem>();
    private ArrayList<HomeAdItem> mImageContent = new ArrayList<HomeAdItem>();
    private ArrayList<StoreItem> mStoreContent = new ArrayList<StoreItem>();


    /**
     * Message codes handled by mHandler: one advances the news pager, the other starts the three
     * requests.
     */
    private static final int MSG_SHOW_NEWS = 1;
    private static final int MSG_LOAD_DATA = 2;
    /**
     * Static, so the rotation position is shared by every instance and survives recreating the
     * fragment; notifyNewsChanged wraps it with a modulo, so it can keep growing.
     */
    private static int sNewsCount = 0;

    private TextView mStoreMore;

    private LayoutRipple mStoreImageoneLayout;
    private LayoutRipple mStoreImageTwoLayout;
    private ImageView mStoreImageOne;
    private ImageView mStoreImageTwo;
    private TextView mStoreImageOneTitle;
    private TextView mStoreImageOneType;
    private TextView mStoreImageTwoTitle;
    private TextView mStoreImageTwoType;
    private PullToRefreshScrollView mPullRefreshScrollView;

    private ImageButton mMaintain;
    private ImageButton mDoor;
    private ImageButton mOpenBox;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as MainActivity because initView and the click handlers call its openFragment and
        // setActionBarVisible.
        mActivity = (MainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_home,container,false);
        mStoreMore = (TextView)rootview.findViewById(R.id.home_store_more);
        mViewPaper = (ViewPager)rootview.findViewById(R.id.home_pager);
        mNewsPaper = (ViewPager)rootview.findViewById(R.id.news_pager);
        mIndicator = (CirclePageIndicator)rootview.findViewById(R.id.home_indicator);
        // Both pagers use this fragment's child manager, so their pages go with this view.
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mNewsAdapter = new NewSlidePagerAdapter(getChildFragmentManager());

        mStoreImageoneLayout = (LayoutRipple)rootview.findViewById(R.id.home_store_pic_one);
        mStoreImageTwoLayout = (LayoutRipple)rootview.findViewById(R.id.home_store_pic_two);

        mStoreImageOne = (ImageView)rootview.findViewById(R.id.home_store_pic_one_image);
        mStoreImageOneTitle = (TextView)rootview.findViewById(R.id.home_store_pic_one_title);
        mStoreImageOneType = (TextView)rootview.findViewById(R.id.home_store_pic_one_type);

        mStoreImageTwoTitle = (TextView)rootview.findViewById(R.id.home_store_pic_two_title);
        mStoreImageTwoType = (TextView)rootview.findViewById(R.id.home_store_pic_two_type);
        mStoreImageTwo = (ImageView)rootview.findViewById(R.id.home_store_pic_two_image);

        mPullRefreshScrollView = (PullToRefreshScrollView)rootview.findViewById(R.id.pull_refresh_scrollview);

        mMaintain = (ImageButton)rootview.findViewById(R.id.home_item_subscribe);
        mOpenBox = (ImageButton)rootview.findViewById(R.id.home_item_unhealthy);
        mDoor = (ImageButton)rootview.findViewById(R.id.home_item_service);

        mMaintain.setOnClickListener(this);
        mDoor.setOnClickListener(this);
        mOpenBox.setOnClickListener(this);

        mPullRefreshScrollView.setOnRefreshListener(this);
        // initView must run first because it creates mHandler; posting the message before it would
        // throw a NullPointerException.
        initView();
        // Posting instead of calling getData directly lets the requests start after onCreateView
        // has returned the view.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        return rootview;
    }

    /**
     * The three requests run independently and may answer in any order; each response updates only
     * its own section.
     */
    private void getData() {
        requestNewsData();
        requestAdvertiseData();
        requestStoreData();
    }

    private void requestStoreData() {
        // The tag passed here is the one onDestroy uses to cancel this request.
        HttpRequest request = new HttpRequest(Urls.Link.HOME_STORE,StoreItem.class.getSimpleName());
        HttpRequest.IRequestListener<String> listener = new HttpRequest.IRequestListener<String>() {
            @Override
            public void OnPreExcute() {

            }

            @Override
            public void OnResponse(String object) throws JSONException {
                // Cleared before parsing. If the status is not 1 the list stays empty, but
                // setStore is not called, so the tiles keep their previous content. A missing key
                // makes getString throw JSONException, which leaves a partly filled list.
                mStoreContent.clear();
                JSONObject jobject = new JSONObject(object);
                if (jobject.getInt("status") == 1){
                    String data = jobject.getString("data");
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++){
                        JSONObject jsonobject = array.getJSONObject(i);
                        StoreItem item = new StoreItem();
                        item.setID(jsonobject.getString("productId"));
                        item.setPrice(jsonobject.getString("productPrice"));
                        item.setSerialNum(jsonobject.getString("productSer"));
                        item.setIconName(jsonobject.getString("imageName"));
                        item.setIconUrl(jsonobject.getString("imagePath"));
                        item.setTitle(jsonobject.getString("productName"));
                        item.setDes(jsonobject.getString("productDes"));
                        mStoreContent.add(item);
                    }
                    // Runs only after a successful parse; an empty data array leaves both tiles
                    // unchanged.
                    setStore();
                }
            }

            @Override
            public void OnErrorResponse(VolleyError error) {

            }

            @Override
            public void OnPostExcute() {
                // Ends the pull-to-refresh animation. Only the store and ad requests do this, so
                // the first of the two to finish hides the indicator.
                mPullRefreshScrollView.onRefreshComplete();
            }
        };
        request.setResquetListener(listener);
        request.excuteStringRquest();
    }

    protected void setStore() {
        // Only the first two items are shown. With one item, the second tile keeps whatever it
        // showed before. The image address joins the path and the file name, for example "base/" +
        // "a.png" gives "base/a.png".
        if (mStoreContent.size() >= 1){
            final StoreItem itemone = mStoreContent.get(0);
            String iconurlone = itemone.getIconUrl() + itemone.getIconName();
            // itemone is final so the listener keeps the item in use when this response arrived,
            // even after later refreshes replace mStoreContent.
            mStoreImageoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAndcheck(itemone);
                }
            });
            mStoreImageOneTitle.setText(itemone.getTitle());
            mStoreImageOneType.setText(itemone.getSerialNum());
            ImageLoader.getInstance().displayImage(iconurlone, mStoreImageOne,
                    DisplayImageOption.createDefaultOption());
        }
        if (mStoreContent.size() >= 2){
            final StoreItem itemtwo = mStoreContent.get(1);
            String iconurltwo = itemtwo.getIconUrl() + itemtwo.getIconName();
            mStoreImageTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAndcheck(itemtwo);
                }
            });
            mStoreImageTwoTitle.setText(itemtwo.getTitle());
            mStoreImageTwoType.setText(itemtwo.getSerialNum());
            ImageLoader.getInstance().displayImage(iconurltwo, mStoreImageTwo,
                    DisplayImageOption.createDefaultOption());
        }

    }

    /**
     * Anonymous users are sent to LoginActivity, and the product is not reopened after logging in.
     * Logged-in users get a WebActivity with the product title and detail URL as the "web_title"
     * and "web_url" extras.
     */
    private void startAndcheck(StoreItem storeItem) {
        if (!Session.getInstance().isLogined()){
            Intent intent = new Intent(getActivity(),LoginActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(mActivity, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_title", storeItem.getTitle());
            bundle.putString("web_url", storeItem.getDetailUrl());
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    private void requestAdvertiseData() {
        // Sends no parameters, unlike the news request.
        HttpRequest request = new HttpRequest(Urls.Link.HOME_AD,HomeAdItem.class.getSimpleName());
        HttpRequest.IRequestListener<String> listener = new HttpRequest.IRequestListener<String>() {
            @Override
            public void OnPreExcute() {

            }

            @Override
            public void OnResponse(String object) throws JSONException {
                // Same pattern as the store response: clear, then parse; a failed status leaves
                // the pager showing its earlier pages.
                mImageContent.clear();
                JSONObject jsonobject = new JSONObject(object);
                if (jsonobject.getInt("status") == 1){
                    String data = jsonobject.getString("data");
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++){
                        HomeAdItem item = new HomeAdItem();
                        JSONObject jobject = array.getJSONObject(i);
                        item.setIconurl(jobject.getString("iconurl"));
                        item.setDes(jobject.getString("des"));
                        mImageContent.add(item);
                    }
                    // An empty array does not reach the adapter, so the old advertisement pages
                    // remain. addAll copies the list, so the clear on the next response does not
                    // affect the pages.
                    if (mImageContent.size() > 0) {
                        mAdapter.addAll(mImageContent);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void OnErrorResponse(VolleyError error) {

            }

            @Override
            public void OnPostExcute() {
                mPullRefreshScrollView.onRefreshComplete();
            }
        };
        request.setResquetListener(listener);
        request.excuteStringRquest();
    }

    private void requestNewsData() {
        ApiParams para = new ApiParams();
        // Sends "domestic" as 2 when AppInfo.isForeign() is true and 1 otherwise.
        para.add("domestic", String.valueOf(AppInfo.isForeign()?2:1));
        HttpRequest request = new HttpRequest(Urls.Link.HOME_NEWS,para, HomeNewsItem.class.getSimpleName());
        HttpRequest.IRequestListener<String> listener = new HttpRequest.IRequestListener<String>() {
            @Override
            public void OnPreExcute() {

            }

            @Override
            public void OnResponse(String object) throws JSONException {
                mNewsContent.clear();
                JSONObject jobject = new JSONObject(object);
                if (jobject.getInt("status") == 1){
                    String data = jobject.getString("data");
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++){
                        JSONObject jsonobject = array.getJSONObject(i);
                        HomeNewsItem item = new HomeNewsItem();
                        item.setTitle(jsonobject.getString("title"));
                        item.setContent(jsonobject.getString("content"));
                        mNewsContent.add(item);
                    }
                    if (mNewsContent.size() > 0) {
                        mNewsAdapter.addAll(mNewsContent);
                        mNewsAdapter.notifyDataSetChanged();
                        // Starts the rotation at once, because onStart's tick may have come before
                        // any news existed and stopped without rescheduling.
                        notifyNewsChanged();
                    }
                }
            }

            @Override
            public void OnErrorResponse(VolleyError error) {

            }

            @Override
            public void OnPostExcute() {

            }
        };
        request.setResquetListener(listener);
        request.excuteStringRquest();
    }

    // Shows the next news page and schedules the following one
    protected  void notifyNewsChanged(){
        // With zero or one headline there is nothing to rotate, and returning here also skips the
        // reschedule, so the loop stays stopped until the next news response or onStart.
        int number = mNewsContent .size();
        if(number == 0||number <= 1) {
            return;
        }
        try {
            // Picks the page from the running counter; for example, sNewsCount 7 with 3 headlines
            // selects page 1, and the next tick selects page 2.
            int count = sNewsCount % mNewsContent .size();
            mNewsPaper.setCurrentItem(count);
            sNewsCount++;
            // Removing any pending tick first keeps a single one queued when onStart, a news
            // response and the handler all call this method.
            mHandler.removeMessages(MSG_SHOW_NEWS);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEWS, 15000);
        } catch (Exception e) {

        }
    }

    private void initView() {
        // Bound to the main looper, so getData, the response handling it leads to and the pager
        // changes are started from the UI thread.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_SHOW_NEWS:
                        notifyNewsChanged();
                        break;
                    case MSG_LOAD_DATA:
                        getData();
                        break;
                    default:
                        break;
                }
            }
        };
        // The home screen hides the activity's action bar; nothing in this class shows it again.
        mActivity.setActionBarVisible(View.GONE);
        mViewPaper.setAdapter(mAdapter);
        // The circle indicator follows the advertisement pager, not the news pager.
        mIndicator.setViewPager(mViewPaper);
        mNewsPaper.setAdapter(mNewsAdapter);
        mStoreMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.openFragment("fragment_store");
            }
        });
    }

    /**
     * Maps each grid entry id to a screen. The account entry switches fragments inside
     * MainActivity, the download entry opens a web page titled by a string resource, and the
     * others start activities by class.
     */
    @Override
    public void onItemClick(View view) {
        switch (view.getId()){
            case R.id.gird_item_service:
                mActivity.openFragment("fragment_account");
                break;
            case R.id.gird_item_search:
                startActivity(SearchActivity.class);
                break;
            case R.id.gird_item_service_address:
                startActivity(NetworkActivity.class);
                break;
            case R.id.gird_item_online_customer:
                startActivity(ImActivity.class);
                break;
            case R.id.gird_item_video:
                startActivity(VedioActivity.class);
                break;
            case R.id.gird_item_hot_problem:
                startActivity(ProblemActivity.class);
                break;
            case R.id.gird_item_suggestion:
                startActivity(AdviceListActivity.class);
                break;
            case R.id.gird_item_download:
                startWebActivity(Urls.Link.DOWNLOAD,R.string.home_txt_download);
                break;
            case R.id.home_item_subscribe:
                startActivity(MaintainActivity.class);
                break;
            case R.id.home_item_unhealthy:
                startActivity(OpenBoxActivity.class);
                break;
            case R.id.home_item_service:
                startActivity(DoorActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If news has not arrived yet, this tick finds fewer than two items and does not
        // reschedule; the news response starts the loop later.
        mHandler.sendEmptyMessage(MSG_SHOW_NEWS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the rotation while the fragment is not visible; sNewsCount keeps its value, so it
        // resumes on the next page.
        mHandler.removeMessages(MSG_SHOW_NEWS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the same tags the request methods used, so no response handler runs on a
        // destroyed fragment.
        HttpRequest.cancelAll(HomeAdItem.class.getSimpleName());
        HttpRequest.cancelAll(HomeNewsItem.class.getSimpleName());
        HttpRequest.cancelAll(StoreItem.class.getSimpleName());
    }

    /**
     * Static nested class with a no-argument constructor, so the fragment manager can recreate it;
     * the image address travels in the arguments bundle, which is restored with the fragment.
     */
    public static class ScreenSlidePageFragment extends Fragment {

        private static final String PIC_URL = "screenslidepagefragment.picurl";

        public static ScreenSlidePageFragment newInstance(String picUrl) {
            Bundle arguments = new Bundle();
            arguments.putString(PIC_URL, picUrl);
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_screen_slide_page,container, false);
            ImageView imageview = (ImageView)rootView.findViewById(R.id.pic);
            Bundle arguments = getArguments();
            // Without arguments the page shows an empty image view.
            if (arguments != null) {
                String url = arguments.getString(PIC_URL);
                ImageLoader.getInstance().displayImage(url, imageview,  DisplayImageOption.createDefaultOption());
            }
            return rootView;
        }
    }

    public static class NewSlidePageFragment extends Fragment {

        /**
         * Bundle key for the headline text; it differs from PIC_URL only in its suffix.
         */
        private static final String NEWS_CONTENT = "screenslidepagefragment.newsurl";

        public static NewSlidePageFragment newInstance(String content) {
            Bundle arguments = new Bundle();
            arguments.putString(NEWS_CONTENT, content);
            NewSlidePageFragment fragment = new NewSlidePageFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The whole headline content is shown in one marquee text view.
            View rootView = inflater.inflate(R.layout.fragment_news_slide_page,container, false);
            MarqueeTextView textview = (MarqueeTextView)rootView.findViewById(R.id.txt);
            Bundle arguments = getArguments();
            if (arguments != null) {
                String content = arguments.getString(NEWS_CONTENT);
                textview.setText(content);
            }
            return rootView;
        }
    }

    /**
     * Creates a fresh page fragment for each position through getItem. Pages the pager already
     * holds are not recreated when the list changes, because getItemPosition is not overridden.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<HomeAdItem> picList = new ArrayList<HomeAdItem>();
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The pager asks only for positions below getCount(), so this index is within the
            // copied list.
            return   ScreenSlidePageFragment.newInstance(picList.get(i).getIconurl());
        }

        @Override
        public int getCount() {
            return picList.size();
        }
        /**
         * Replaces the pages with a copy of the items, so that clearing the caller's list does
         * not change the pages behind the pager's back.
         */
        public void addAll(List<HomeAdItem> picList) {
            this.picList = new ArrayList<HomeAdItem>(picList);
            notifyDataSetChanged();
        }
    }

    /**
     * Works like ScreenSlidePagerAdapter but shows each news item's content instead of an image.
     */
    public class NewSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<HomeNewsItem> newsList = new ArrayList<HomeNewsItem>();

        public NewSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
             return NewSlidePageFragment.newInstance(newsList.get(i).getContent());
        }

        @Override
        public int getCount() {
            return newsList.size();
        }

        /**
         * Copies the items for the same reason as the advertisement adapter's addAll.
         */
        public void addAll(List<HomeNewsItem> newsItems) {
            newsList = new ArrayList<HomeNewsItem>(newsItems);
            notifyDataSetChanged();
        }

        /**
         * Appends to the list addAll last installed.
         */
        public void add(HomeNewsItem news){
            newsList.add(news);
            notifyDataSetChanged();
        }
    }

    /**
     * Handles the three image buttons registered in onCreateView, sending them to the same
     * activities as the last three cases of onItemClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_item_subscribe:
                startActivity(MaintainActivity.class);
                break;
            case R.id.home_item_unhealthy:
                startActivity(OpenBoxActivity.class);
                break;
            case R.id.home_item_service:
                startActivity(DoorActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        requestAdvertiseData();
        requestNewsData();
        requestStoreData();
    }
}
