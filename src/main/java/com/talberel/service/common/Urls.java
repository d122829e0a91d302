/*
 * Holds the protocol constants shared by the app's network code: the JSON key names, the numeric
 * status codes and every server endpoint URL. Most endpoints in Link are static finals that join
 * BASE with a relative path. They are fixed once when Link is first loaded, so the
 * "urls.link.base" system property must be set before then. The IM_* fields are mutable instead. A
 * caller assigns IM_WEB_SOCKET and IM_WEB_SOCKET_PORT and then calls setImLink. Until then those
 * URLs carry an empty host.
 */
package com.talberel.service.common;

public class Urls {
	/**
	 * The request value is sent under this name, and a reply is split into the two keys below.
	 */
	public static final String KEY_JSON_DATA = "jsondata"; // 发送的请求参数中的名称为"jsondata"
	/**
	 * Names of the status field and the payload field inside a server's JSON reply.
	 */
	public static final String KEY_JSON_RETURN_STATUS = "status";
	public static final String KEY_JSON_RETURN_DATA = "data";

	public static class Status { // -1 异常 0 正常 1 OK 2 失败
		/**
		 * These are plain ints compared with ==; RETURN_THREE and RETURN_FOUR lie outside the four
		 * codes described in the comment above.
		 */
		public static final int EXCEPTION = -1, NORMAL = 0, OK = 1, FAIL = 2,
				RETURN_THREE = 3, RETURN_FOUR = 4;
	}

	/**
	 * Endpoints are built by plain string concatenation with no separator handling, so BASE,
	 * whether the default or the property value, must end with a slash.
	 */
	public static class Link {

		/** 基地址 */
		public static final String BASE = System.getProperty("urls.link.base", "https://mapp.vendor.example/dhsysws/");

		/**
		 * This path adds its own leading slash, so with the default BASE the result contains a
		 * double slash before download_center.jsp; it also carries a fixed soft_type=1 query.
		 */
		public static final String DOWNLOAD = Link.BASE
				+ "/download_center.jsp?soft_type=1";

		/**用户帐号——检验账户信息*/
		public static final String ACCOUNT_LOGIN = Link.BASE + "action_AppInterface_checkUser.action";

		/**用户帐号——注册账户*/
		public static final String ACCOUNT_REGISTER = Link.BASE
				+ "action_AppInterface_registerUser.action";

		/**用户帐号——注册账户（国外）*/
		public static final String ACCOUNT_REGISTER_FORIGN = Link.BASE
				+ "action_AppInterface_registerUserForeign.action";

		/**用户帐号——发送验证码*/
		public static final String ACCOUNT_REGISTER_CODE_SEND = Link.BASE
				+ "action_AppInterface_sendMsg.action";

		/**用户帐号——修改账户*/
		public static final String ACCOUNT_MODIFY = Link.BASE
				+ "action_AppInterface_chanagePwd.action";

		/**用户帐号——找回密码*/
		public static final String ACCOUNT_FIND = Link.BASE
				+ "action_AppInterface_updatePwd.action";

		/**用户帐号——找回密码（国外）*/
		public static final String ACCOUNT_FIND_FORIGN = Link.BASE
				+ "action_AppInterface_chanagePwdByMail.action";

		/**用户帐号——用户信息*/
		public static final String ACCOUNT_USERINFO = Link.BASE
				+ "action_AppInterface_showUserInfo.action";

		/** 版本更新*/
		public static final String VERSION_UPDATE = Link.BASE
				+ "action_AppInterface_showVersion.action";

		/**首页——新闻**/
		public static final String HOME_NEWS = Link.BASE
				+ "action_ServiceCenter_notice.action";

		/**首页——广告*/
		public static final String HOME_AD = Link.BASE
				+ "action_ServiceCenter_adList.action";

		/** 首页商店 */
		public static final String HOME_STORE = Link.BASE
				+ "action_ShopAppInterface_homePrdocutList.action";

		/** 商店的URL设置 **/
		public static final String STORE_CATEGORY = Link.BASE
				+ "action_ShopAppInterface_categoryList.action";
		/**
		 * Shop endpoints share the ShopAppInterface action group with HOME_STORE and ORDER_LIST.
		 */
		public static final String STORE_LIST = Link.BASE
				+ "action_ShopAppInterface_productList.action";
		/**
		 * It points to a JSP page rather than an .action endpoint.
		 */
		public static final String STORE_DETAIL = Link.BASE + "detail.jsp";

		/** 服务中心 **/
		public static final String SEARCH = Link.BASE
				+ "action_ServiceCenter_warrantyQuery.action";
		public static final String VEDIO = Link.BASE
				+ "action_ServiceCenter_videoList.action";
		public static final String PROBLEM = Link.BASE
				+ "action_ServiceCenter_questionList.action";
		public static final String PROBLEM_SUB = Link.BASE
				+ "action_ServiceCenter_subQuestionList.action";
		public static final String SUGGESTION = Link.BASE
				+ "action_ServiceCenter_saveFeedBack.action";
		public static final String SUGGESTION_LIST = Link.BASE
				+ "action_ServiceCenter_feedBackList.action";
		/**
		 * The warranty-record list and create endpoints use the Wr action group, not
		 * ServiceCenter.
		 */
		public static final String SEARCH_LIST = Link.BASE
				+ "action_Wr_wrList.action";
		public static final String SEARCH_NEW = Link.BASE
				+ "action_Wr_saveWr.action";

		/** 地址管理 **/
		public static final String ADDRESS_LIST = Link.BASE
				+ "action_ServiceCenter_addressList.action";
		public static final String ADDRESS_SAVE = Link.BASE
				+ "action_ServiceCenter_saveAddress.action";
		public static final String ADDRESS_UPDATE = Link.BASE
				+ "action_ServiceCenter_updateAddress.action";
		public static final String ADDRESS_DELETE = Link.BASE
				+ "action_ServiceCenter_deleteAddress.action";
		public static final String ADDRESS_DEFAULT = Link.BASE
				+ "action_ServiceCenter_setDefaultAddress.action";
		/**我的订单**/
		public static final String ORDER_LIST = Link.BASE
				+ "action_ShopAppInterface_myProductOrderList.action";
		/**
		 * Order details are served as a page rather than an action.
		 */
		public static final String ORDER_DETAIL = Link.BASE
				+ "order_re_confirm.jsp";

		public static final String SERVICE_POLICY = Link.BASE
				+ "service_policy.jsp";

		public static final String SERVICE_POLICY_EN = Link.BASE
				+ "service_policy_en.jsp";

		/**
		 * The URL ends in "id=", so the caller appends the question id: for id 12 the result is
		 * BASE + "question.jsp?id=12".
		 */
		public static final String PROBLEM_ITEM_URL = Link.BASE
				+ "question.jsp?id=";

		/**
		 * This English page takes the id the same way as PROBLEM_ITEM_URL.
		 */
		public static final String PROBLEM_ITEM_EN_URL = Link.BASE
				+ "question_en.jsp?id=";

		public static final String VEDIO_ITEM_URL = Link.BASE + "video.jsp";
		
		/**重置密码**/
		public static final String RESET_PK = Link.BASE
				+ "action_ResetPkPwd_reset.action";
		
		/**我要维修**/
		public static final String MAINTIAN_LIST = Link.BASE  + "action_RepairService_repairList.action";
		/**
		 * Repair orders have list, create and detail endpoints, accept and reject fee endpoints,
		 * and an evaluation endpoint.
		 */
		public static final String MAINTIAN_CREATE = Link.BASE  + "action_RepairService_saveRepair.action";
		public static final String MAINTIAN_DETAIL = Link.BASE  + "action_RepairService_repairDetail.action";
		public static final String MAINTIAN_ACCEPT = Link.BASE  + "action_RepairService_acceptFee.action";
		public static final String MAINTIAN_REJECT = Link.BASE  + "action_RepairService_rejectFee.action";
		public static final String MAINTIAN_EVALUATE = Link.BASE  + "action_RepairService_saveComment.action";
		

		/**我要开箱**/
		public static final String OPENBOX_LIST = Link.BASE  + "action_KxService_kxList.action";
		/**
		 * Open-box orders have the same endpoints as repairs minus the fee steps.
		 */
		public static final String OPENBOX_CREATE = Link.BASE  + "action_KxService_saveKx.action";
		public static final String OPENBOX_DETAIL = Link.BASE  + "action_KxService_kxDetail.action";
		public static final String OPENBOX_EVALUATE = Link.BASE  + "action_KxService_saveComment.action";

		/**网点信息**/
		public static final String NETWORK = Link.BASE  + "action_ServiceCenter_serviceStationList.action";
	
		/**产品信息产品分类**/
		public static final String PRODUCT_LINE = Link.BASE  + "action_ServiceCenter_productLineList.action";
		
		/**上门维修**/
		public static final String DOOR_LIST = Link.BASE  + "action_OnSiteService_onSiteList.action";
		/**
		 * On-site service has the same set as repairs.
		 */
		public static final String DOOR_CREATE = Link.BASE  + "action_OnSiteService_saveOnSite.action";
		public static final String DOOR_DETAIL = Link.BASE  + "action_OnSiteService_onSiteDetail.action";
		public static final String DOOR_EVALUATE = Link.BASE  + "action_OnSiteService_saveComment.action";
		public static final String DOOR_ACCEPT = Link.BASE  + "action_OnSiteService_acceptFee.action";
		public static final String DOOR_REJECT = Link.BASE  + "action_OnSiteService_rejectFee.action";
		
		/**团队联系人**/
		public static final String IM_ADDRESS_LIST = Link.BASE  + "action_Im_addressList.action";
		
		/**在线客户IM **/
		public static String IM_WEB_SOCKET = "";
		public static String IM_WEB_SOCKET_PORT ="8081";
		public static String IM_BASE    = "http://"+IM_WEB_SOCKET+":"+IM_WEB_SOCKET_PORT+"/WebSocket/cgi/";

        /**
         * This host and IM_PORT are not part of IM_BASE, so setImLink leaves them unchanged.
         */
        public static String IM_MIMA_HOST="mapp.vendor.example/";
		public static int IM_PORT = 23456;
		/**
		 * These values are copied from IM_BASE at load time and go stale when the host changes,
		 * until setImLink runs.
		 */
		public static String IM_QUERY_ONLINE = IM_BASE + "rt_queryOnlineService.action";
		public static String IM_QUERY_QUENE_IN = IM_BASE + "rt_requestService.action";
		public static String IM_QUERY_QUENE_CANCLE = IM_BASE + "rt_cancelRequestService.action";
		public static String IM_EVALUTUATION = IM_BASE+ "rt_evaluateService.action";
		public static String IM_CUSTOMER_LIST = IM_BASE+ "rt_serviceTypeList.action";
		public static void setImLink(){
            // IM_BASE must be rebuilt first, because every following assignment reads it.
            IM_BASE    = "http://"+IM_WEB_SOCKET+":"+IM_WEB_SOCKET_PORT+"/WebSocket/cgi/";
            IM_QUERY_ONLINE = IM_BASE + "rt_queryOnlineService.action";
            IM_QUERY_QUENE_IN = IM_BASE + "rt_requestService.action";
            IM_QUERY_QUENE_CANCLE = IM_BASE + "rt_cancelRequestService.action";
            IM_EVALUTUATION = IM_BASE+ "rt_evaluateService.action";
            IM_CUSTOMER_LIST = IM_BASE+ "rt_serviceTypeList.action";
		}
	}
}
