/*
 * Retrofit endpoint declarations for driver login, configuration download, bus-to-checkpoint
 * assignment and driver lookup; each returns a Call that the activities enqueue asynchronously,
 * with JSON bodies converted to the model classes.
 */
package net.jalrezo.drivers.services;

import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.data.model.Configuration;
import net.jalrezo.drivers.data.model.Driver;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DriverService {
    /**
     * Sent as a form-encoded body; the email goes in the username field.
     */
    @FormUrlEncoded
    @POST("driver/login/")
    Call<Driver> loginDriver(@Field("username") String email,
            @Field("password") String password);

    @GET("driver/configuration/")
    Call<Configuration> getConfiguration();

    /**
     * Assigns a bus to a checkpoint.
     */
    @FormUrlEncoded
    @PATCH("driver/update/")
    Call<Bus> updateBusLine(@Field("bus_id") Integer busId,
            @Field("checkpoint_id") Integer checkpointId,
            @Field("operational") boolean operational);

    /**
     * The driver id replaces {driverId} in the path.
     */
    @GET("driver/{driverId}/")
    Call<Driver> getDriverInfo(@Path("driverId") Integer driverId);
}
