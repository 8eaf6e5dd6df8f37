/*
 * Declares the server's REST calls as a Retrofit interface, from which RetrofitHelper builds the
 * working service with restAdapter.create. Every call is a POST whose arguments travel as URL
 * query parameters, not as a request body. Each method ends with a MyCallback, so it returns void
 * and the reply arrives later on that callback. All calls except auth also send the phone and
 * session token, which LocalCarManager reads from UserPreferences and fills in.
 */
package start.satisfaction.localcar.retrofit;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Because each method takes a Callback as its last parameter, Retrofit runs it asynchronously and
 * never blocks the caller. The parameter order here must match the argument order used in
 * LocalCarManager. Every value is a String, so numbers such as coordinates and price must be
 * formatted before the call.
 */
public interface API {

    // Запрос сессии
    @POST("/auth")
    public void auth(@Query("phone") String phone,
                     MyCallback callback);

    // Обноаление reg_id для пуш в профиле
    @POST("/setregid")
    public void setRegId(@Query("phone") String phone,
                         @Query("token") String token,
                         @Query("regid") String reg_id,
                         MyCallback callback);

    // Получение данных аккаунта
    @POST("/getprofile")
    public void getProfile(@Query("phone") String phone,
                           @Query("token") String token,
                           @Query("latitude") String latitude,
                           @Query("longitude") String longitude,
                           @Query("appversion") String appversion,
                           @Query("os") String os,
                           @Query("osversion") String osversion,
                           @Query("devicemodel") String devicemodel,
                           @Query("imei") String imei,
                           @Query("locale") String locale,
                           MyCallback callback);

    // Обновление геопозиции
    @POST("/setlocation")
    public void setLocation(@Query("phone") String phone,
                            @Query("token") String token,
                            @Query("latitude") String latitude,
                            @Query("longitude") String longitude,
                            MyCallback callback);

    // Получение свободных водителей
    @POST("/getFreeDrivers")
    public void getFreeDrivers(@Query("phone") String phone,
                               @Query("token") String token,
                               @Query("latitude") String latitude,
                               @Query("longitude") String longitude,
                               MyCallback callback);

    // Добавление нового заказа
    @POST("/addorder")
    public void addOrder(@Query("phone") String phone,
                         @Query("token") String token,
                         @Query("from") String from,
                         @Query("fromlatitude") String fromlatitude,
                         @Query("fromlongitude") String fromlongitude,
                         @Query("to") String to,
                         @Query("price") String price,
                         MyCallback callback);

    // Отмена заказа
    @POST("/cancelorder")
    public void cancelOrder(@Query("phone") String phone,
                            @Query("token") String token,
                            @Query("order_id") String order_id,
                            MyCallback callback);

    // Изменение и добавление почты в профиле
    @POST("/setmail")
    public void setMail(@Query("phone") String phone,
                        @Query("token") String token,
                        @Query("email") String mail,
                        MyCallback callback);

}
