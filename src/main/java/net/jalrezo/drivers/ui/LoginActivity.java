/*
 * Signs the driver in and routes to the next screen. On creation it checks Google Play services
 * and asks for the camera permission; the continue button validates both fields, posts the login,
 * stores the returned driver and then loads the configuration. When a driver is already stored,
 * onResume skips the form, refreshes that driver by id and, if it is active, loads the
 * configuration too. retrieveConfiguration is the shared last step: it stores the configuration,
 * reconciles the stored bus against it, and opens ReaderActivity or LinesActivity before
 * finishing.
 */
package net.jalrezo.drivers.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Arrays;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.data.model.Configuration;
import net.jalrezo.drivers.data.model.Driver;
import net.jalrezo.drivers.managers.DataManager;
import net.jalrezo.drivers.managers.NetworkManager;
import net.jalrezo.drivers.managers.ValidationManager;
import net.jalrezo.drivers.services.DriverService;
import net.jalrezo.drivers.utils.PCTUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request codes echoed back by the framework: the camera code is checked in
     * onRequestPermissionsResult, and the Play services code is passed to the error dialog.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 111;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Banner host and progress indicator used from the network callbacks.
     */
    ConstraintLayout container = null;
    ProgressBar loading = null;
    private EditText txtEmail = null;
    private EditText txtPassword = null;
    private Button btnLogin = null;
    private TextView txtMessage = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs on every creation of this activity, before any view lookups.
        checkPlayServices();

        txtMessage = findViewById(R.id.txtMessage);
        loading = findViewById(R.id.loading);
        loading.animate();

        container = findViewById(R.id.container);
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        final TextView txtErrorPassword = findViewById(R.id.txtErrorPassword);
        final TextView txtErrorEmail = findViewById(R.id.txtErrorEmail);
        btnLogin = findViewById(R.id.btnContinue);

        btnLogin.setOnClickListener((view) -> {
            // Both values are trimmed before validation and before being sent.
            final String email = txtEmail.getText().toString().trim();
            final String password = txtPassword.getText().toString().trim();
            // validateEmptyString returns true for empty input.
            final boolean isEmptyEmail = ValidationManager.validateEmptyString(email);
            // Each field is checked before returning, so both error labels can show at once.
            if (isEmptyEmail) {
                txtErrorEmail.setText(R.string.empty_field);
                txtErrorEmail.setVisibility(View.VISIBLE);
            } else {
                txtErrorEmail.setVisibility(View.GONE);
            }
            final boolean isEmptyPassword = ValidationManager.validateEmptyString(password);
            if (isEmptyPassword) {
                txtErrorPassword.setText(R.string.empty_field);
                txtErrorPassword.setVisibility(View.VISIBLE);
            } else {
                txtErrorPassword.setVisibility(View.GONE);
            }

            // Nothing is sent while either field is empty.
            if (isEmptyEmail || isEmptyPassword) {
                return;
            }
            // Show loading animation.
            loading.setVisibility(View.VISIBLE);

            // Hide keyboard
            PCTUtils.dismissKeyboard(this, Arrays.asList(txtEmail, txtPassword));

            // Send login request
            NetworkManager.getRetrofit().create(DriverService.class).loginDriver(email, password).enqueue(new Callback<Driver>() {
                @Override
                public void onResponse(Call<Driver> call, Response<Driver> response) {
                    loading.setVisibility(View.INVISIBLE);
                    // A null body means a non-2xx response, which is reported as an unknown user.
                    final Driver driver = response.body();
                    if (driver != null) {
                        // The driver is persisted before the configuration loads, so a restart
                        // from here takes the onResume path.
                        DataManager.getInstance().setDriver(LoginActivity.this, driver);
                        retrieveConfiguration();
                    } else {
                        PCTUtils.showFailureBanner(LoginActivity.this, container, getString(R.string.error_user_not_exist), null, null);
                    }
                }

                @Override
                public void onFailure(Call<Driver> call, Throwable t) {
                    loading.setVisibility(View.INVISIBLE);
                    Timber.e(t);
                    PCTUtils.showFailureBanner(LoginActivity.this, container, getString(R.string.error_network), null, null);
                }
            });
        });

        txtEmail.requestFocus();

        // Requested only while not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            askForCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored driver with an id means an earlier login; the form is disabled while it is
        // refreshed, so a second login cannot start.
        if ((DataManager.getInstance().getDriver() != null) &&
                (DataManager.getInstance().getDriver().id != null)) {
            loading.setVisibility(View.VISIBLE);
            txtEmail.setEnabled(false);
            txtPassword.setEnabled(false);
            btnLogin.setEnabled(false);

            txtEmail.setText(DataManager.getInstance().getDriver().email);
            txtPassword.setText(DataManager.getInstance().getDriver().email);
            // Looks the driver up by its stored id to get its current state.
            NetworkManager.getRetrofit().create(DriverService.class).getDriverInfo(DataManager.getInstance().getDriver().id).enqueue(new Callback<Driver>() {
                @Override
                public void onResponse(Call<Driver> call, Response<Driver> response) {
                    loading.setVisibility(View.INVISIBLE);
                    Driver driver = response.body();
                    if (driver != null) {
                        // The refreshed driver replaces the stored one before the active check.
                        DataManager.getInstance().setDriver(LoginActivity.this, driver);
                        // An inactive driver gets a banner, and the controls stay disabled.
                        if (driver.active) {
                            retrieveConfiguration();
                        } else {
                            PCTUtils.showFailureBanner(LoginActivity.this, container, getString(R.string.error_inactive), null, null);
                        }
                    } else {
                        PCTUtils.showFailureBanner(LoginActivity.this, container, getString(R.string.error_configuration), null, null);
                    }
                }

                @Override
                public void onFailure(Call<Driver> call, Throwable t) {
                    loading.setVisibility(View.INVISIBLE);
                    Timber.e(t);
                    // Controls are re-enabled so a manual login is possible; the retry action
                    // calls retrieveConfiguration, not the driver lookup.
                    txtEmail.setEnabled(true);
                    txtPassword.setEnabled(true);
                    btnLogin.setEnabled(true);
                    PCTUtils.showFailureBanner(LoginActivity.this, container, getString(R.string.error_configuration), (view) -> {
                        retrieveConfiguration();
                    }, getString(R.string.snack_retry));
                }
            });
        }
    }

    /**
     * Shared last step after login or refresh; any response, even one with a null body, ends by
     * opening another screen and finishing this one.
     */
    final void retrieveConfiguration() {
        loading.setVisibility(View.VISIBLE);
        NetworkManager.getRetrofit().create(DriverService.class).getConfiguration().enqueue(new Callback<Configuration>() {
            @Override
            public void onResponse(Call<Configuration> call, Response<Configuration> response) {
                loading.setVisibility(View.INVISIBLE);
                Configuration configuration = response.body();
                // Stored even when null, in which case LinesActivity shows empty spinners.
                DataManager.getInstance().setConfiguration(configuration);
                if (DataManager.getInstance().getBus() != null) {
                    if (configuration != null) {
                        // Swaps in the configuration's copy of the stored bus, which becomes null
                        // when its id is not listed, so the bus screen opens.
                        Bus bus = configuration.findBus(DataManager.getInstance().getBus());
                        DataManager.getInstance().setBus(LoginActivity.this, bus);
                    }
                }
                // E.g. a stored bus id 5 with configuration bus ids 3 and 5 opens ReaderActivity
                // with the configuration's copy. Ids 3 alone, or the placeholder id 0, leave no
                // bus and open LinesActivity. With a null configuration, the stored bus is kept.
                if (DataManager.getInstance().getBus() != null) {
                    ReaderActivity.start(LoginActivity.this);
                } else {
                    LinesActivity.start(LoginActivity.this);
                }
                // Finishing keeps back navigation from returning to the login screen.
                finish();
            }

            @Override
            public void onFailure(Call<Configuration> call, Throwable t) {
                // Leaves the user here with a retry action that re-runs this whole method.
                loading.setVisibility(View.INVISIBLE);
                Timber.e(t);
                PCTUtils.showFailureBanner(LoginActivity.this, container, getString(R.string.error_configuration), (view) -> {
                    retrieveConfiguration();
                }, getString(R.string.snack_retry));
            }
        });
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private void checkPlayServices() {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Errors the user cannot resolve show nothing, and startup continues.
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability
                        .getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
        }
    }

    /**
     * Asynchronous; the answer arrives in onRequestPermissionsResult with the same request code.
     */
    private void askForCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                PERMISSIONS_REQUEST_CAMERA);
    }


    /**
     * NEW_TASK with CLEAR_TASK clears the existing task, so the login screen becomes its only
     * activity and can be started from any context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // grantResults is empty when the request is interrupted; a denial changes nothing on
            // screen.
            if ((grantResults.length > 0) && (grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED)) {
                PCTUtils.showSuccessBanner(this, container, getString(R.string.camera_permission_accepted), null, null);
                txtMessage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
