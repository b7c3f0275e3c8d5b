/*
 * Registers this device's Firebase messaging token with the app server and fetches the server's
 * app version, through Retrofit calls built by ServiceGenrator on the FcmService interface. Each
 * call runs asynchronously, and its outcome reaches an optional OnResponseListener. A reply is
 * parsed into Domain or its subclass AppVer, whose isSuccess decides between onResponse and
 * onFailure. Token registration first waits for Firebase to supply the instance ID token and only
 * then sends the request. The version reply carries Data, which compares the server's version
 * string with the fixed string "1.0.3".
 */
package com.altevik.core.dao;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.altevik.core.ifaces.OnResponseListener;
import com.altevik.core.util.FBLog;
import com.altevik.core.util.FBUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmDao {

    /**
     * Base reply body filled by Gson from the server's JSON fields "code" and "msg".
     */
    public static class Domain {
        public String code;

        public String msg;

        /**
         * A reply succeeds only when code is exactly the string "00"; a null code gives false.
         */
        public boolean isSuccess() {
            return "00".equals(this.code);
        }

        public String toString() {
            return "Domain{code='" + this.code + '\'' + ", message='" + this.msg + '\'' + '}';
        }
    }


    /**
     * Version reply; unlike Domain, it counts success as code "200", and its payload sits in data.
     */
    public static class AppVer extends Domain {
        public Data data;

        public static class Data {
            public String necessary;
            public String version;

            /**
             * True only for the exact value "Y"; any other value, such as "y" or "N", gives false.
             */
            public boolean getNecessary() {
                if (this.necessary.equals("Y")) {
                    return true;
                }
                return false;
            }

            public String getVersion() {
                return this.version;
            }

            /**
             * Compares the server version with "1.0.3" part by part, from the major number down to
             * the patch number, and reports an update only when the server's version is strictly
             * higher.
             */
            public boolean isUpdate() {
                String serverVer = getVersion();
                FBLog.d("버전 : " + serverVer + ",,,," + "1.0.3");
                // Versions without exactly two dots never report an update.
                if (!FBUtil.hasTwoDots(serverVer, ".")) {
                    return false;
                }

                // The dot is escaped because split takes a regular expression, and a bare "."
                // would match every character.
                String[] appVer = serverVer.split("\\.");
                String[] deviceVer = "1.0.3".split("\\.");


                // Integer.valueOf throws NumberFormatException on a part that is not a number,
                // such as "1.a.0".
                int mainInt = Integer.valueOf(appVer[0]);
                int midInt = Integer.valueOf(appVer[1]);
                int subInt = Integer.valueOf(appVer[2]);

                int mainInt2 = Integer.valueOf(deviceVer[0]);
                int midInt2 = Integer.valueOf(deviceVer[1]);
                int subInt2 = Integer.valueOf(deviceVer[2]);

                // Example: "1.1.0" against "1.0.3" has equal major parts and 1 > 0 in the middle,
                // so true. "1.0.3" itself gives false, and so does "0.9.9".
                if (mainInt > mainInt2) {
                    return true;
                } else {
                    if (mainInt == mainInt2 && midInt > midInt2) {
                        return true;
                    } else {
                        if (mainInt == mainInt2 && midInt == midInt2 && subInt > subInt2) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        @Override
        public boolean isSuccess() {
            // An AppVer reply is checked against "200", not the "00" used by Domain.
            return "200".equals(code);
        }
    }

    public FcmDao() {
    }

    /**
     * FCM 토큰 서버 등록
     */
    public void setPushService() {
        // Registers the token with no user code and no consent value. Retrofit leaves out a @Field
        // whose value is null.
        setPushService(null, null, null);
    }

    public void setPushService(String userCode, String isAllowed) {
        setPushService(userCode, isAllowed, null);
    }

    /**
     * The token is fetched asynchronously, so the server request, and any listener call, happen
     * after this method returns. On success the listener gets null.
     */
    public void setPushService(String userCode, String isAllowed, final OnResponseListener listener) {
        FBLog.d("SetPushService 호출");
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        FBLog.d(" FCM token : " + newToken);

                        // With an empty token the method stops here and the listener is never
                        // called.
                        if (!FBUtil.isNotEmptyString(newToken)) {
                            return;
                        }

                        // The fixed values "setPushService" and "insert" fill the act and
                        // writeType form fields. The device UUID and the token go with them.
                        ServiceGenrator.createService(FcmService.class).setPushService("setPushService"
                                , FBUtil.getDeviceUUID()
                                , newToken
                                , "insert"
                                , userCode
                                , isAllowed).enqueue(new Callback<Domain>() {
                            @Override
                            public void onResponse(Call<Domain> call, Response<Domain> response) {
                                // isSuccessful covers HTTP 2xx only. A 2xx reply whose code is not
                                // "00" still goes to onFailure, carrying the server's msg.
                                if (response.isSuccessful()) {
                                    Domain domain = response.body();

                                    FBLog.d("onResponse.success: " + domain);
                                    if (domain.isSuccess()) {
                                        if (listener != null) {
                                            listener.onResponse(null);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onFailure(new RuntimeException(domain.msg));
                                        }
                                    }
                                } else {
                                    FBLog.e("onResponse.fail: " + response);
                                    if (listener != null) {
                                        listener.onFailure(new RuntimeException(response.toString()));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Domain> call, Throwable t) {
                                // Network or parsing errors end up here, wrapped in a
                                // RuntimeException for the listener.
                                FBLog.e(t);
                                if (listener != null) {
                                    listener.onFailure(new RuntimeException(t));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Posts act "getAppVer". On success the listener receives the AppVer.Data, and the caller can
     * then use isUpdate and getNecessary.
     */
    public void getAppVer(final OnResponseListener listener) {
        ServiceGenrator.createService(FcmService.class).getVersion("getAppVer").enqueue(new Callback<AppVer>() {
            @Override
            public void onResponse(Call<AppVer> call, Response<AppVer> response) {
                if (response.isSuccessful()) {
                    AppVer value = response.body();
                    FBLog.d("onResponse.success: " + value);

                    if (value.isSuccess()) {
                        if (listener != null) {
                            // Only the inner data is handed on; code and msg are dropped once they
                            // have been checked.
                            listener.onResponse(value.data);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(new RuntimeException(value.msg));
                        }
                    }
                } else {

                    FBLog.d("onResponse.fail: " + response);


                    if (listener != null) {
                        listener.onFailure(new RuntimeException(response.toString()));
                    }
                }
            }



            @Override
            public void onFailure(Call<AppVer> call, Throwable t) {
                FBLog.d("onFailure : " + t);
                if (listener != null) {
                    listener.onFailure(new RuntimeException(t));
                }
            }
        });
    }
}
