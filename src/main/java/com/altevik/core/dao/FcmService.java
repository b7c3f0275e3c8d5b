/*
 * Retrofit interface whose two calls both post a form to the same server script, which is told
 * which action to run by the "act" field.
 */
package com.altevik.core.dao;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FcmService {

    // FCM 토큰 전달
    @FormUrlEncoded
    @POST("admin/mobile/appapi/app/server.php")
    Call<FcmDao.Domain> setPushService(@Field("act") String act,
                                       @Field("deviceId") String deviceId,
                                       @Field("pushKey") String pushKey,
                                       @Field("writeType") String writeType,
                                       @Field("userCode") String userCode,
                                       @Field("isAllowed") String isAllowed);

    /**
     * The only field sent is act, and the reply is parsed as FcmDao.AppVer.
     */
    @FormUrlEncoded
    @POST("admin/mobile/appapi/app/server.php")
    Call<FcmDao.AppVer> getVersion(@Field("act") String act);
}
