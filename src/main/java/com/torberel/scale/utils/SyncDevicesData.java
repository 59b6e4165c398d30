/*
 * Downloads the device list for the logged-in account and replaces the local device table with it.
 * doGetAllDevices builds the request URL from the stored login token and runs a blocking GET. When
 * the reply's codeId is 1, it hands the dataObject array to doSaveDevciesInfo. That method clears
 * the table, turns each entry into an OrmliteDevices and inserts them all in one batch. Calls are
 * serialized by locking the single shared instance.
 */
package com.torberel.scale.utils;

import android.content.Context;

import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDevicesData {
    /**
     * Created eagerly. doGetAllDevices locks on it, so concurrent syncs run one after another.
     */
    private static SyncDevicesData instance=new SyncDevicesData();
    public static SyncDevicesData getInstance(){
        return instance;
    }

    /**
     * The table is cleared before the array is checked, so a null or empty array leaves no devices
     * stored. A missing scaleMac, scaleName or id throws and aborts before the insert, leaving the
     * table empty. So does a non-integer manufacturer value that contains no Chinese.
     */
    private void doSaveDevciesInfo(JSONArray dataObjectArray) throws Exception{
        OrmliteDevicesDao devicesDao=new OrmliteDevicesDao();
        devicesDao.clearDevicesData();
        List<OrmliteDevices> newDeviceList=new ArrayList<>();
        if(dataObjectArray!=null&&dataObjectArray.length()>0){
            JSONObject jsonObject=null;
            OrmliteDevices devices=null;
            String mac=null,name=null,number=null,type=null;
            int lastSyncTime=0;//取自manufacturer字段
            int id=0;
            for(int i=0;i<dataObjectArray.length();i++){
                jsonObject=dataObjectArray.getJSONObject(i);
                devices=new OrmliteDevices();
                mac=jsonObject.getString("scaleMac");
                name=jsonObject.getString("scaleName");
                number=jsonObject.has("secretId")?jsonObject.getString("secretId"):"";
                if(jsonObject.has("marketManagerId"))
                    devices.setMarketManagerId(jsonObject.getInt("marketManagerId"));
                type=jsonObject.has("scaleType")?jsonObject.getString("scaleType"):"btScale";
                String m=jsonObject.has("manufacturer")?jsonObject.getString("manufacturer"):"";
                // For example, manufacturer "1600" gives 1600. An absent field or a value
                // containing Chinese gives 0.
                lastSyncTime=jsonObject.has("manufacturer")&&!PatternUtil.isContainChinese(m)?Integer.parseInt(m):0;
                id=jsonObject.getInt("id");
                // For example, a name of {"nike_name":"A","def_name":"B"} stores A as the name and
                // B as the default name. version and info are copied only when present.
                // protocolFlag is copied only when it is present and non-empty.
                if(name.startsWith("{")) {//名称为JSON格式的参数
                    JSONObject js=new JSONObject(name);
                    name=js.getString("nike_name");
                    devices.setDefname(js.getString("def_name"));
                    if(js.has("version"))
                        devices.setVersion(js.getString("version"));
                    if(js.has("info"))
                        devices.setInfo(js.getInt("info"));
                    if(js.has("protocolFlag")&&!ScaleUtil.isStringEmpty(js.getString("protocolFlag")))
                        devices.setProtocolFlag(Integer.parseInt(js.getString("protocolFlag")));
                }
                // For example, "a1:b2" is stored as "A1:B2".
                devices.setMacAddress(mac.toUpperCase());
                devices.setName(name);
                devices.setId(id);
                devices.setNumber(number);
                devices.setLastSyncTime(lastSyncTime);
                devices.setType(type);
                newDeviceList.add(devices);
            }
            devicesDao.devicesAdd(newDeviceList);//整合所有的设备后添加至数据表
        }
    }

    /**
     * Returns 0 when the list was saved, or -1 when no response arrived. Otherwise it returns the
     * HTTP status read, such as 200 when the body is empty, codeId is not 1 or parsing or saving
     * throws.
     */
    public int doGetAllDevices(Context context){
        synchronized (this){
            String url= ScaleOkHttpUtils.getScalesDevInfo(context,(String) SPHelper.get(context,"loginToken",null));
            int flag=-1;
            try {
                // This is a synchronous call that blocks the calling thread until the response
                // arrives.
                Response response= OkHttpUtils.get().url(url).build().execute();
                if(response!=null)
                    flag=response.code();
                if(response!=null&&response.isSuccessful()){
                    String temp=response.body().string();
                    if(ScaleUtil.isStringEmpty(temp))
                        return flag;
                    JSONObject jsonObject=new JSONObject(temp);
                    if(jsonObject.getInt("codeId")==1){//当前查询正常
                        doSaveDevciesInfo(jsonObject.getJSONArray("dataObject"));
                        flag=0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }
    }
}
