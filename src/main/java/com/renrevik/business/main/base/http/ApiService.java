/*
 * Declares two Retrofit multipart upload endpoints whose paths are resolved against the base URL
 * of whatever Retrofit instance creates this interface. Each call sends a token header, a
 * fileSource query parameter and a map of request bodies as the parts.
 */
package com.renrevik.business.main.base.http;

import com.renrevik.business.main.base.bean.FormFileBean;
import com.renrevik.business.main.base.bean.FormFileOneBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface ApiService {


    /**
     * Posts to "uploads/upload" and parses the reply as FormFileBean. Each map key becomes the
     * name of one part.
     */
    @POST("uploads/upload")
    @Multipart
    Call<FormFileBean> uploadPic(@Header("Qdd-Merchant-Token")String author, @Query("fileSource") String fileSource, @PartMap Map<String, RequestBody> partMap);

    /**
     * Posts to "upload/upload" (not the plural path above) and parses the reply as
     * FormFileOneBean. Besides the token, it sends version, app type, device and channel headers,
     * and Retrofit leaves out any header whose argument is null.
     */
    @POST("upload/upload")
    @Multipart
    Call<FormFileOneBean> uploadPicOne(@Header("Qdd-Merchant-Token")String author,
                                    @Header("Qdd-Merchant-Version")String version,
                                    @Header("Qdd-Merchant-AppType")String appType,
                                    @Header("Qdd-Merchant-DeviceType")String deviceType,
                                    @Header("Qdd-Merchant-DeviceModel")String deviceModel,
                                    @Header("Qdd-Merchant-DeviceId")String deviceId,
                                    @Header("Qdd-Merchant-OsVersion")String osVersion,
                                    @Header("Qdd-Merchant-Channel")String channel, @Query("fileSource") String fileSource, @PartMap Map<String, RequestBody> partMap);

}
