package com.torberel.scale.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.bean.EmmBackData;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.ExportData;
import com.torberel.scale.utils.bean.OrderPrintBean;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDetailDao;
import com.zhy.http.okhttp.OkHttpUtils;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds ExportData sales reports from the server (doGetData) or from the local database
 * (doLocalGetData). mContext supplies strings and saved preferences.
 */
public class NetUtils {
	
	private final Context mContext;
	
	/**
	 * Returns the first guest whose id matches. Returns null for id 0, a null list or no match.
	 */
	private String getCustomerName(int customerId, List<CustomerInfo> guestList){
		String name = null;
		if(customerId != 0){
			if(guestList != null){
				for(CustomerInfo guest : guestList){
					if(guest.getId() == customerId){
						name = guest.getName();
						break;
					}
				}
			}
		}
		return name;
	}
	
	/**
	 * Appends one SalesStatisticData per element of dataArray to dataList. Each element needs
	 * orderNo, orderFee, orderDiscountPrice, orderName, updateTime, fromPlatform and orderDetails.
	 * A missing key throws JSONException, which stops the remaining elements and leaves earlier
	 * ones appended.
	 */
	private void doOptData(JSONArray dataArray, List<SalesStatisticData> dataList, List<CustomerInfo> guestList) throws JSONException, UnsupportedEncodingException{
		if(dataArray != null && dataArray.length() > 0){
			for(int i=0; i<dataArray.length(); i++){
				JSONObject dataObj = dataArray.getJSONObject(i);	
				// 20-character order numbers carry hex-encoded GBK goods names
				boolean isHexName = dataObj.getString("orderNo").length() == 20;
				StringBuilder sb = null;
				if(isHexName){
					sb = new StringBuilder();
				}
				SalesStatisticData ssd = new SalesStatisticData();
				
				if(dataObj.has("discount")) ssd.setDiscount(dataObj.getInt("discount"));
				ssd.setMoney(Long.parseLong(dataObj.getString("orderFee")));
				ssd.setCloseMoney(dataObj.getLong("orderDiscountPrice"));
				ssd.setName(ScaleUtil.formatOrderName(dataObj.getString("orderName")));
				ssd.setOrderNo(dataObj.getString("orderNo"));
				if(dataObj.has("orderStatus")) ssd.setStatus(dataObj.getInt("orderStatus"));
				if(dataObj.has("preferentialPrice")) ssd.setDiscountMoney(dataObj.getLong("preferentialPrice"));
				// An updateTime that isn't a number skips the whole order, so it is never added to
				// dataList.
				try{
					ssd.setTime(Long.parseLong(dataObj.getString("updateTime")));
				}catch(Exception e){
					e.printStackTrace();
					continue;
				}
				ssd.setPayType(Integer.parseInt(dataObj.getString("fromPlatform")));
				if(dataObj.has("employeeId")) ssd.setEmployeeId(dataObj.getInt("employeeId"));
				if(dataObj.has("guestId")) {
					ssd.setGuestId(dataObj.getInt("guestId"));
					ssd.setGuestName(getCustomerName(dataObj.getInt("guestId"), guestList));
				}
				
				String orderDataStr = dataObj.getString("orderDetails");
				JSONArray orderDataArray = new JSONArray(orderDataStr);
				if(orderDataArray.length() > 0){
					List<StatisticBean> beans = new ArrayList<StatisticBean>();
					for(int j=0; j<orderDataArray.length(); j++){
						JSONObject orderDataObj = orderDataArray.getJSONObject(j);
						StatisticBean bean = new StatisticBean();
						
						bean.setClosePrice(orderDataObj.getInt("closePrices"));
						if(orderDataObj.has("oldPrices")) bean.setOldPrice(orderDataObj.getInt("oldPrices"));
						bean.setNumber(orderDataObj.getInt("count"));
						bean.setGoodid(orderDataObj.getInt("goodsId"));
						if(isHexName){
							String name = new String(ScaleUtil.hexStringToBytes(orderDataObj.getString("goodsName")), "GBK");
							bean.setName(name);
							sb.append(name.concat(" "));
						}else{
							bean.setName(orderDataObj.getString("goodsName"));
						}
						bean.setMoney(orderDataObj.getLong("money"));
						bean.setPrice(orderDataObj.getInt("prices"));
						bean.setNuit(orderDataObj.getInt("unit"));
						bean.setWeight(orderDataObj.getInt("weight"));
						
						beans.add(bean);
					}
					ssd.setSize(beans.size());
					ssd.setBeans(beans);
				}
				
				// For hex-named orders, the goods names joined by spaces replace the name taken
				// from orderName.
				if(isHexName){
					ssd.setName(ScaleUtil.formatOrderName(sb.toString().trim()));
				}
				// Local mode always uses the owner as cashier. For a boss login, which is also
				// assumed when the flag is missing, an employeeId of 0 or an employee without a
				// stored name falls back to the owner. For an employee login the saved nickname is
				// used, and the cashier stays unset if none is saved.
				if(ScaleConstants.isLocalMode){
					ssd.setCashier(mContext.getString(R.string.owner));
				}else{
					if((Boolean)SPHelper.get(mContext, "isBossLogin", true)){
						int employeeId = ssd.getEmployeeId();
						if(employeeId != 0){
							String name = SPHelper.getEmployeeName(mContext, employeeId);
							if(ScaleUtil.isStringEmpty(name)){
								ssd.setCashier(mContext.getString(R.string.owner));
							}else{
								ssd.setCashier(name);
							}
						}else{
							ssd.setCashier(mContext.getString(R.string.owner));
						}
					}else{
						//收银员订单只会是自己的
						EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
						if(employeeInfo != null) ssd.setCashier(employeeInfo.getNickname());
					}
				}
				dataList.add(ssd);
			}
		}
	}
	
	/**
	 * start and end are epoch seconds as decimal text, multiplied by 1000 for date formatting; for
	 * example, "86400" becomes 86400000 ms. Any failed HTTP request throws. Without a login token
	 * only the cashier and dates are filled.
	 */
	private ExportData doGetData(String start, String end) throws Exception{
		ExportData exportData = new ExportData();
		String token = (String) SPHelper.get(mContext, "loginToken", null);
		boolean isBoss = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
		if(isBoss){
			exportData.setCashier(mContext.getString(R.string.owner));
		}else{
			EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
			if (employeeInfo != null) exportData.setCashier(employeeInfo.getNickname());
		}
		long beginTime = Long.parseLong(start);
		long endTime = Long.parseLong(end);
		String str1 = TimeUlit.timeMillisToDateStr(beginTime * 1000, "yyyy\u5e74MM\u6708dd\u65e5");
		String str2 = TimeUlit.timeMillisToDateStr(endTime * 1000, "yyyy\u5e74MM\u6708dd\u65e5");
		exportData.setStart(str1); exportData.setEnd(str2);
		List<CustomerInfo> guestList = new ArrayList<CustomerInfo>();
		if(token != null){
			// Guests are loaded first because doOptData looks up guest names in this list. Pages
			// hold 20 guests and the page count is read from page 1 only. An empty body or a
			// codeId other than 1 stops paging and keeps the guests gathered so far.
			int currentPage = 1; int totalPage = 0;
			do{
				String url = ScaleOkHttpUtils.getDaltaliaGuestByPage(mContext, token, currentPage, 20);
				Response response = OkHttpUtils.get().url(url).build().execute();
				if(response != null && response.isSuccessful()) {
					String result = response.body().string();
					if (!ScaleUtil.isStringEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("codeId");
						if (code == 1) {
							String dataObjectStr = obj.getString("dataObject");
							JSONObject dataObject = new JSONObject(dataObjectStr);
							if(currentPage == 1) totalPage = dataObject.getInt("pageTotal");
							JSONArray dataArray = dataObject.getJSONArray("data");
							if(dataArray.length() > 0){
								for(int i=0; i<dataArray.length(); i++){
									CustomerInfo info = JSON.parseObject(dataArray.getString(i), CustomerInfo.class);
									guestList.add(info);
								}
							}
						} else {
							break;
						}
					}else{
						break;
					}
				}else{
					throw new Exception(mContext.getString(R.string.network_request_failed));
				}
				
				currentPage++;
			}while(currentPage <= totalPage);
			
			// the sum request is limited to the end of today; the other requests keep the given end time
			int sumEndTime = (int) endTime;
			try {
				int currentTime = (int) TimeUlit.getCurrentEndTime();
				if(sumEndTime > currentTime) sumEndTime = currentTime;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, beginTime, sumEndTime);
			Response response = OkHttpUtils.get().url(url).build().execute();
			if(response != null && response.isSuccessful()){
				String result = response.body().string();
				if (!ScaleUtil.isStringEmpty(result)) {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("codeId");
					// An empty body or a codeId other than 1 leaves the totals at their defaults
					// without error, while an HTTP failure throws.
					if (code == 1) {
						JSONObject dataObj = obj.getJSONObject("dataObject");
						if(dataObj.has("offline")) exportData.setOffline(dataObj.getLong("offline"));
						if(dataObj.has("online")) exportData.setOnline(dataObj.getLong("online"));
						if(dataObj.has("offlineCount")) exportData.setOfflineCount(dataObj.getInt("offlineCount"));
						if(dataObj.has("onlineCount")) exportData.setOnlineCount(dataObj.getInt("onlineCount"));
						if(dataObj.has("unPayCount")) exportData.setUnPayCount(dataObj.getInt("unPayCount"));
						if(dataObj.has("unPay")) exportData.setUnPay(dataObj.getInt("unPay"));
						if(dataObj.has("profit")) exportData.setProfit(dataObj.getInt("profit"));
						if(dataObj.has("unPayProfit")) exportData.setUnPayProfit(dataObj.getInt("unPayProfit"));
						if(dataObj.has("refundCount")) exportData.setRefundCount(dataObj.getLong("refundCount"));
						if(dataObj.has("refund")) exportData.setRefund(dataObj.getLong("refund"));
										
						// Today's figures are added on top of the range totals. A key missing from
						// the range part leaves its total at the default before the addition.
						if(dataObj.has("todayResult")){
							JSONObject todayResult = dataObj.getJSONObject("todayResult");
							if(todayResult.has("offline")) exportData.setOffline(exportData.getOffline()+todayResult.getLong("offline"));
							if(todayResult.has("online")) exportData.setOnline(exportData.getOnline()+todayResult.getLong("online"));
							if(todayResult.has("offlineCount")) exportData.setOfflineCount(exportData.getOfflineCount()+todayResult.getInt("offlineCount"));
							if(todayResult.has("onlineCount")) exportData.setOnlineCount(exportData.getOnlineCount()+todayResult.getInt("onlineCount"));
							if(todayResult.has("unPayCount")) exportData.setUnPayCount(exportData.getUnPayCount()+todayResult.getInt("unPayCount"));
							if(todayResult.has("unPay")) exportData.setUnPay(exportData.getUnPay()+todayResult.getInt("unPay"));
							if(todayResult.has("profit")) exportData.setProfit(exportData.getProfit()+todayResult.getInt("profit"));
							if(todayResult.has("unPayProfit")) exportData.setUnPayProfit(exportData.getUnPayProfit()+todayResult.getInt("unPayProfit"));
							if(todayResult.has("refundCount")) exportData.setRefundCount(exportData.getRefundCount()+todayResult.getLong("refundCount"));
							if(todayResult.has("refund")) exportData.setRefund(exportData.getRefund()+todayResult.getLong("refund"));
						}
					}
				}
				
			}else{
				throw new Exception(mContext.getString(R.string.network_request_failed));
			}
			
			String statUrl = null;
			if(isBoss){
				statUrl = ScaleOkHttpUtils.getSalesStatistics(mContext, token, beginTime, endTime);
			}else{
				statUrl = ScaleOkHttpUtils.getEmployeeSalesStatistics(mContext, token, beginTime, endTime);
			}
			Response statResponse = OkHttpUtils.get().url(statUrl).build().execute();
			if(statResponse != null && statResponse.isSuccessful()){
				String result = statResponse.body().string();
				if (!ScaleUtil.isStringEmpty(result)) {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("codeId");
					if (code == 1) {
						JSONObject dataObj = obj.getJSONObject("dataObject");
						JSONArray dataArray = dataObj.getJSONArray("goodsCount");
						if(dataArray.length() > 0){
							for(int i=0; i<dataArray.length(); i++){
								JSONObject temp = dataArray.getJSONObject(i);
								OrderPrintBean opb = new OrderPrintBean();
								opb.setMoney(temp.getLong("money"));
								opb.setGoodName(temp.getString("goodsName"));
								opb.setTimes(temp.getInt("sales"));
								if(temp.has("count")) opb.setCount(temp.getInt("count"));
								if(temp.has("weight")) opb.setWight(temp.getInt("weight"));
								exportData.getPrintList().add(opb);
							}
						}
					}
				}	
			}else{
				throw new Exception(mContext.getString(R.string.network_request_failed));
			}
			
			int orderPage = 1; int pageTotal = 0;
			do{
				String getOrderURL = ScaleOkHttpUtils.getOrdersByPage(mContext, token, orderPage, beginTime, endTime, 20, null);
				Response response2 = OkHttpUtils.get().url(getOrderURL).build().execute();
				if(response2 != null && response2.isSuccessful()){
					String result = response2.body().string();
					// an empty body leaves the page unchanged so it is requested again
					if (!ScaleUtil.isStringEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("codeId");
						if (code == 1) {
							JSONObject dataObject = obj.getJSONObject("dataObject");
							// The page count comes from the first page only. A codeId other than 1
							// ends paging and keeps the orders already parsed.
							if(orderPage == 1) pageTotal = dataObject.getInt("pageTotal");
							JSONArray dataArray = dataObject.getJSONArray("data");
							doOptData(dataArray, exportData.getDataList(), guestList);
							orderPage++;
						}else{
							break;
						}
					}
				}else{
					throw new Exception(mContext.getString(R.string.network_request_failed));
				}
				
				Thread.sleep(100);
			}while(pageTotal >= orderPage);
			
			// Orders with negative close money count as refunds and the rest as sales. A
			// zero-value order therefore counts as a sale here but as a back entry in the
			// per-cashier totals below, which test for greater than zero.
			for(SalesStatisticData ssd : exportData.getDataList()){
				if(ssd.getCloseMoney() < 0){
					exportData.addBackMoney(ssd.getCloseMoney());
					exportData.addBackCount();
				}else{
					exportData.addMoney(ssd.getCloseMoney());
					exportData.addCount();
				}
				
				// Per-cashier totals are kept only for a boss login. They are keyed by cashier
				// name, so cashiers with the same name share one entry.
				if(isBoss){
					EmmBackData emmBackData = null;
					if(!exportData.getEmmMap().containsKey(ssd.getCashier())){
						emmBackData = new EmmBackData();
						exportData.getEmmMap().put(ssd.getCashier(), emmBackData);
					}else{
						emmBackData = (EmmBackData) exportData.getEmmMap().get(ssd.getCashier());
					}
					if(ssd.getCloseMoney() > 0){
						emmBackData.addCount();
						emmBackData.addMoney(ssd.getCloseMoney());
					}else{
						emmBackData.addBackCount();
						emmBackData.addBackMoney(ssd.getCloseMoney());
					}
				}
			}
		}
		return exportData;
	}
	
	/**
	 * 离线模式业务暂不考虑员工业务数据
	 */
	private ExportData doLocalGetData(String start, String end) throws Exception{
		ExportData exportData = new ExportData();
		exportData.setCashier(mContext.getString(R.string.owner));
		
		long beginTime = Long.parseLong(start);
		long endTime = Long.parseLong(end);
		String str1 = TimeUlit.timeMillisToDateStr(beginTime * 1000, "yyyy-MM-dd");
		String str2 = TimeUlit.timeMillisToDateStr(endTime * 1000, "yyyy-MM-dd");
		exportData.setStart(str1); exportData.setEnd(str2);
		List<CustomerInfo> guestList = new ArrayList<CustomerInfo>();
		
		// Local customers are converted to CustomerInfo so doOptData can resolve guest names the
		// same way as online.
		List<OrmliteCustom> customs = new OrmliteCustomDao().queryCustomsinfo();
		if(customs != null){
			for(OrmliteCustom custom : customs){
				CustomerInfo ci = new CustomerInfo(custom.getId(), custom.getName(), custom.getAddress(), 
						custom.getPhoneNumber(), 0, custom.getComment());
				guestList.add(ci);
			}
		}

		// Caps every local query at one second past the end of today. If the current time can't be
		// parsed, the given end is used.
		try {
			int currentTime = (int) TimeUlit.getCurrentEndTime();
			endTime = endTime > currentTime+1 ? currentTime+1 : endTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
		@SuppressWarnings("unchecked")
		List<String[]> temp = localOrderDao.queryOrderTotalSum(beginTime, endTime);
		// Each row is [type, money, profit, count]. Type "2" is unpaid. Every other type counts as
		// offline, and type "1" is also added to refunds. For example, rows {"0","500","100","3"}
		// and {"1","200","20","1"} give offline 700 over 4 orders, profit 120, and refunds of 200
		// over 1 order.
		long offMoney = 0, offCount = 0, unCount = 0, unMoney = 0, profit = 0, unProfit = 0, refundCount = 0, refundMoney = 0;
		for(int i=0; i<temp.size(); i++){
			String[] strs = temp.get(i);
			if(strs[0].equals("2")){
				unMoney += Long.parseLong(strs[1]);
				unCount += Integer.parseInt(strs[3]);
				unProfit += Long.parseLong(strs[2]);
			}else{
				offMoney += Long.parseLong(strs[1]);
				offCount += Integer.parseInt(strs[3]);
				profit += Long.parseLong(strs[2]);
				if(strs[0].equals("1")){
					refundCount += Integer.parseInt(strs[3]);
					refundMoney += Long.parseLong(strs[1]);
				}
			}
		}
		exportData.setOffline(offMoney); exportData.setOfflineCount(offCount);
		exportData.setUnPayCount((int)unCount); exportData.setUnPay(unMoney);
		exportData.setProfit(profit); exportData.setUnPayProfit(unProfit);
		exportData.setRefundCount(refundCount); exportData.setRefund(refundMoney);
		
		OrmliteLocalOrderDetailDao localOrderDetailDao = new OrmliteLocalOrderDetailDao();
		@SuppressWarnings("unchecked")
		List<String[]> array = localOrderDetailDao.queryGoodOrderDetailByName(beginTime, endTime);
		if(array != null){
			for(int i=0; i<array.size(); i++){
				String[] str = array.get(i);
				OrderPrintBean opb = new OrderPrintBean();
				opb.setMoney(Long.parseLong(str[1]));
				opb.setGoodName(str[0]);
				opb.setTimes(Integer.parseInt(str[4]));
				opb.setWight(Integer.parseInt(str[2]));
				opb.setCount(Integer.parseInt(str[3]));
				exportData.getPrintList().add(opb);
			}
		}
		
		int showOrdersCount = localOrderDao.queryShowOrdersCount(beginTime, endTime);
		// Ceiling division into pages of 20, so 41 orders make 3 pages. With 0 orders totalPage is
		// 0, but the do-while still queries page 1 once.
		int totalPage = showOrdersCount % 20 == 0 ? showOrdersCount / 20 : showOrdersCount / 20 + 1;
		int currentPage = 1;
		do{
			List<OrmliteLocalOrder> orderList = localOrderDao.queryOnTimeOrderTotalByPage(beginTime, endTime, 20, currentPage);
			if(orderList != null){
				JSONArray dataArray = new JSONArray();
				for(int i=0; i<orderList.size(); i++){
					OrmliteLocalOrder order = orderList.get(i);
					// Local orders are rebuilt into the same JSON shape the server returns, so
					// doOptData handles both. orderDetails must be JSON array text, and an orderNo
					// of 20 characters turns on hex name decoding.
					JSONObject obj = new JSONObject();
					obj.put("discount", order.getOrderDiscount());
					obj.put("fromPlatform", "0");
					obj.put("orderDetails", order.getOrderDetails());
					obj.put("orderDiscountPrice", order.getOrderClosingPrices());
					obj.put("orderFee", order.getOrderTotalPrices());
					obj.put("orderName", order.getOrderGoodsName());
					obj.put("orderNo", order.getOrderKey());
					// Type 0 maps to status 2 and type 2, type 1 maps to status 2 and type 3, and
					// type 2 maps to status 3 and type 2. Any other type gets no orderStatus.
					if(order.getOrderType() == 0){
						obj.put("orderStatus", 2);
						obj.put("orderType", 2);
					}else if(order.getOrderType() == 1){
						obj.put("orderStatus", 2);
						obj.put("orderType", 3);
					}else if(order.getOrderType() == 2){
						obj.put("orderStatus", 3);
						obj.put("orderType", 2);
					}
					obj.put("preferentialPrice", order.getOrderDiscountMoney());
					obj.put("profit", order.getProfit());
					obj.put("updateTime", order.getOrderTimestamp());
					obj.put("guestId", order.getCustomID());
					dataArray.put(obj);
				}
				doOptData(dataArray, exportData.getDataList(), guestList);
				currentPage++;
			}
		}while(totalPage >= currentPage);
		
		// Unlike the online path, per-cashier totals are always built here.
		for(SalesStatisticData ssd : exportData.getDataList()){
			if(ssd.getCloseMoney() < 0){
				exportData.addBackMoney(ssd.getCloseMoney());
				exportData.addBackCount();
			}else{
				exportData.addMoney(ssd.getCloseMoney());
				exportData.addCount();
			}
			
			EmmBackData emmBackData = null;
			if(!exportData.getEmmMap().containsKey(ssd.getCashier())){
				emmBackData = new EmmBackData();
				exportData.getEmmMap().put(ssd.getCashier(), emmBackData);
			}else{
				emmBackData = (EmmBackData) exportData.getEmmMap().get(ssd.getCashier());
			}
			if(ssd.getCloseMoney() > 0){
				emmBackData.addCount();
				emmBackData.addMoney(ssd.getCloseMoney());
			}else{
				emmBackData.addBackCount();
				emmBackData.addBackMoney(ssd.getCloseMoney());
			}
		}
		
		return exportData;
	}
}
