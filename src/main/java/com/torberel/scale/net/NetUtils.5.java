package com.torberel.scale.net;

import android.content.Context;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs goods requests on a ThreadPoolUtil worker and resolves the React Native promise with a map:
 * codeId is 1 on success and -1 on failure, and message holds a localized text. HTTP failures go
 * to netUtilListener instead.
 */
public class NetUtils {

	// 返回结果给rn的接口
	private INetUtilListener netUtilListener;

	private final Context mContext;

	/**
	 * Raw product library JSON text. It stays null until the first asyncGetDefGoodsJson call loads
	 * it, and later calls reuse it.
	 */
	private String defGoods;

	public void asyncDeleteManyGoods(String goodsIds, Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				if (ScaleConstants.isLocalMode) {
					WritableMap map = Arguments.createMap();
					// 本地模式下删除
					try {
						OrmliteGoodDao dao = new OrmliteGoodDao();
						List<OrmliteGood> localProducts = dao.queryAllGoods();
						List<OrmliteGood> needDeleteGoods = new ArrayList<OrmliteGood>();
						
						// 取出要删除的序列号并批量删除
						String[] goodsIdsArray = goodsIds.split(",");
						for (int i = 0; i < goodsIdsArray.length; i++) {
							for (int j = 0; j < localProducts.size(); j++) {
								OrmliteGood good = localProducts.get(j);
								if (good.getGoodCode().equals(goodsIdsArray[i])) {
									needDeleteGoods.add(good);
									break;
								}
							}
						}
						dao.updateGoodsDeleteStaut(needDeleteGoods);	
						// 删除成功
						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.delete_product_success));
						promise.resolve(map);
					} catch (SQLException sqlException) {
						sqlException.printStackTrace();
					// sql异常
					map.putInt("codeId", -1);
					map.putString("message", mContext.getString(R.string.delete_product_failed));
					promise.resolve(map);
					}
					return;
				} else {
					int resultCode = -1;
					WritableMap map = Arguments.createMap();
					// 先获取token
					String token = (String)SPHelper.get(mContext, "loginToken", null);
					// 构造请求url
					String url = ScaleOkHttpUtils.deleteManyGoods(mContext, token, goodsIds);
					try {
						Response response = OkHttpUtils.get().url(url)
								.build()
								.execute();
						// Keeps the HTTP status so the error listener can report it.
						resultCode = response != null ? response.code() : -1;
						if (response != null && response.isSuccessful()) {
							String responseStr = response.body().string();
							if (!ScaleUtil.isStringEmpty(responseStr)) {
								JSONObject responseValueObject = new JSONObject(responseStr);
								// The server's codeId decides success. Local goods are marked
								// deleted only after the server accepts the delete, so the local
								// list follows the server.
								if (responseValueObject.getInt("codeId") == 1) {
									OrmliteGoodDao dao = new OrmliteGoodDao();
									List<OrmliteGood> localProducts = dao.queryAllGoods();
									List<OrmliteGood> needDeleteGoods = new ArrayList<OrmliteGood>();
									// 取出要删除的序列号并批量删除
									String[] goodsIdsArray = goodsIds.split(",");
									for (int i = 0; i < goodsIdsArray.length; i++) {
										for (int j = 0; j < localProducts.size(); j++) {
											OrmliteGood good = localProducts.get(j);
											if (good.getGoodCode().equals(goodsIdsArray[i])) {
												needDeleteGoods.add(good);
												break;
											}
										}
									}
									dao.updateGoodsDeleteStaut(needDeleteGoods);

									// 删除成功
									map.putInt("codeId", 1);
									map.putString("message", mContext.getString(R.string.delete_product_success));
									promise.resolve(map);
								} else {
									map.putInt("codeId", -1);
									map.putString("message", responseValueObject.getString("message"));
									promise.resolve(map);
								}
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached on a non-2xx response, an empty body, or any exception, including a
					// failing local database update. resultCode stays -1 when no response arrived.
					netUtilListener.onNetRequestError(resultCode, promise);
				}
			}
		});
	}

	public void asyncCheckGoodsName(String goodsName,
			String barCode, Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				WritableMap map = Arguments.createMap();
					// With neither name nor barcode given, there is nothing to clash with, so the
					// check passes as "not exist".
					if (ScaleUtil.isStringEmpty(goodsName)
							&& ScaleUtil.isStringEmpty(barCode)) {

						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.product_not_exist));
						promise.resolve(map);
						return;
					}
					try {
							OrmliteGoodDao dao = new OrmliteGoodDao();
							// An empty field is not looked up and never counts as a clash.
							boolean nameValid = !ScaleUtil.isStringEmpty(goodsName) && dao.checkGoodsName(goodsName);
							boolean barCodeValid = !ScaleUtil.isStringEmpty(barCode) && dao.checkGoodsCode(barCode);
							// codeId -1 means a duplicate was found, and the message tells whether
							// the name, the barcode, or both clash.
							if (barCodeValid || nameValid) {
								map.putInt("codeId", -1);
								// 单独是名称相同
								if (nameValid && !barCodeValid) {
									map.putString("message", mContext.getString(R.string.product_name_exists));
								} else if (!nameValid && barCodeValid) {
									// 单独是条码相同
									map.putString("message", mContext.getString(R.string.product_barcode_exists));
								} else {
									// 都有相同的
									map.putString("message", mContext.getString(R.string.product_name_barcode_exists));
								}
								promise.resolve(map);
							} else {
								map.putInt("codeId", 1);
								map.putString("message", mContext.getString(R.string.product_not_exist));
								promise.resolve(map);
							}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}});
	}



	public void asyncCheckOnlineGoods(
			String goodsIds, Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				WritableMap map = Arguments.createMap();

					int resultCode = -1;
					// 先获取token
					String token = (String)SPHelper.get(mContext, "loginToken", null);
					// 构造请求url
					String url = ScaleOkHttpUtils.checkOnlineGoods(mContext, token, goodsIds);
					try {
						Response response = OkHttpUtils.get().url(url)
								.build()
								.execute();
						resultCode = response != null ? response.code() : -1;
						if (response != null && response.isSuccessful()) {
							String responseStr = response.body().string();
							if (!ScaleUtil.isStringEmpty(responseStr)) {
								JSONObject responseValueObject = new JSONObject(responseStr);
								// A server codeId of 1 means none of the goods is on sale online.
								if (responseValueObject.getInt("codeId") == 1) {
									map.putInt("codeId", 1);
									map.putString("message", mContext.getString(R.string.no_online_product));
									promise.resolve(map);
								} else {
									// A server message that contains the localized online-sales
									// text is replaced with a fixed localized message. Any other
									// message is passed through as is.
									if (responseValueObject.getString("message").contains(mContext.getString(R.string.online_sales))) {
										map.putInt("codeId", -1);
										map.putString("message", mContext.getString(R.string.online_product_exists));
										promise.resolve(map);
									} else {
										map.putInt("codeId", -1);
										map.putString("message", responseValueObject.getString("message"));
										promise.resolve(map);
									}
								}
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				netUtilListener.onNetRequestError(resultCode, promise);
			}});
	}

			public void asyncGetGoodsArray(Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				WritableMap map = Arguments.createMap();

					try {
						OrmliteGoodDao dao = new OrmliteGoodDao();
						List<OrmliteGood> goods = dao.queryAllGoods();
						WritableArray goodsArray = Arguments.createArray();
						// A null or empty table still resolves as success with an empty data
						// array.
						if (goods != null
								&& goods.size() > 0) {
							for (OrmliteGood good : goods) {
								goodsArray.pushMap(good.getMap(mContext));
							}
						}
						
						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.get_products_success));
						map.putArray("data", goodsArray);
					promise.resolve(map);
					return;
				} catch (SQLException e) {
					e.printStackTrace();
					map.putInt("codeId", -1);
					map.putString("message", mContext.getString(R.string.db_exception));
					promise.resolve(map);
					return;
				}
			}});
		
	}

	
	
	@SuppressWarnings("finally")
	private void doGetDefGoods() {
		byte[] buffer = null;
		InputStream inputStream = null;

		// 尝试从新的位置读取大产品库
		File targetDir = new File(SdcardUtils.DEF_GOOD_DIR);
		File targetSavedFile = null;
		if (targetDir.exists() && targetDir.isDirectory()) {
			// The first file whose name starts with "def_good" is used, in whatever order
			// listFiles returns. When no such file exists, the bundled asset is read instead.
			File[] children = targetDir.listFiles();
			for (int i = 0; i < children.length; i++) {
				File currentFile = children[i];
				if (currentFile.isFile()
						&& currentFile.getName().startsWith("def_good")) {
					targetSavedFile = currentFile;
					break;
				}
			}
		}

		try {
			if (targetSavedFile != null) {
				inputStream = new FileInputStream(targetSavedFile);
				buffer = new byte[(int)targetSavedFile.length()];
			} else {
				inputStream = mContext.getAssets().open("def_goods_v1.1.json");
				int size = inputStream.available(); // 文件内容的字节数
				buffer = new byte[size];
			}
			int hasRead = 0;
			int tempLength = 0; // 每次读取缓冲的长度
			// read() may return fewer bytes than asked for, so keep reading until the buffer is
			// full or read() returns -1 at end of stream.
			while (hasRead < buffer.length && (tempLength = inputStream.read(buffer, hasRead, buffer.length - hasRead)) >= 0) {
				hasRead += tempLength;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (buffer != null) {
			// Decoded with the platform default charset.
			defGoods = new String(buffer);
		}
		LogUtils.d("NetHealthUtils", "获取商品库商品完成，商品字符长度："
				+ (defGoods != null ? defGoods.length() : 0));
	}

	@SuppressWarnings("finally")
	private void doGetLocalDefGoods() {
		byte[] buffer = null;
		InputStream inputStream = null;
		try {
			// Chinese locales get def_goods.json and all others get def_goods_en.json.
			String defFileName = ScaleUtil.isZh(mContext) ? "def_goods.json" : "def_goods_en.json";
			inputStream = mContext.getAssets().open(defFileName);
			int size = inputStream.available(); // 文件内容的字节数
			buffer = new byte[size];
			int hasRead = 0;
			int tempLength = 0; // 每次读取缓冲的长度
			while (hasRead < size
					&& (tempLength = inputStream.read(buffer, hasRead, size
							- hasRead)) >= 0) {
				hasRead = hasRead + tempLength;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (buffer != null) {
			defGoods = new String(buffer);
		}
		if (ScaleUtil.isNotEatMeat()) {
			// 不吃荤，删除掉肉制品
			try {
				JSONObject defGoodsJson = new JSONObject(defGoods);
				if (defGoodsJson.has("data")) {
					JSONArray data = defGoodsJson.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject type = data.getJSONObject(i);
						if (type.getString("type").equals("Meat")) {
							// Only the first category whose type is "Meat" is removed. defGoods is
							// re-serialized only when a removal happened.
							data.remove(i);
							defGoods = defGoodsJson.toString();
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtils.d("NetHealthUtils", "获取商品库商品完成，商品字符长度："
				+ (defGoods != null ? defGoods.length() : 0));
	}

	public void asyncGetDefGoodsJson(Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				// 读取商品库
				WritableMap map = Arguments.createMap();
				// Loads the library only once. In local mode it comes from locale-specific assets,
				// otherwise from the sdcard directory with a bundled fallback.
				if (defGoods == null) {
					if (ScaleConstants.isLocalMode) {
						doGetLocalDefGoods();
					} else {
						doGetDefGoods();
					}
				}

				if (defGoods != null) {
					JSONObject defGoodsJson;
					try {
						defGoodsJson = new JSONObject(defGoods);
						if (ScaleConstants.isLocalMode) {
							// 本地模式添加目录
							defGoodsJson.put("url", "asset:/def_goods/");
						}
						WritableMap resultMap = JsonToMapUtil.jsonToMap(defGoodsJson);
						// 获取成功
						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.get_product_lib_success));
						map.putMap("data", resultMap);
						promise.resolve(map);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 获取失败
				map.putInt("codeId", -1);
				map.putString("message", mContext.getString(R.string.get_product_lib_failed));
				promise.resolve(map);
			}});
	}
	
}
