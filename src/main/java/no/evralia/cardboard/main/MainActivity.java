/*
 * Runs the app's main screen: a navigation drawer beside one fragment container that holds
 * HomeFragment, with the other drawer items opening separate activities after a short delay.
 * onCreate wires the views and starts background work: push token registration, account
 * verification, and a start request to DataUpdateService. onDestroy sends DataUpdateService the
 * matching stop request. While the activity is resumed, a broadcast receiver passes push events
 * and data-update broadcasts to the home fragment, but only while that fragment is visible. Each
 * fetch runs as an AsyncTask kept in a field, so a new run cancels the previous one, and onPause
 * cancels them all; their errors go through handleImportantError.
 */
package no.evralia.cardboard.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.glt.aquarius.utils.DisplayUtils;
import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.AgreementDialogCallback;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.FacilitiesService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.login.services.client.store.FacilitiesServiceStore;
import no.evralia.cardboard.login.services.client.store.TermsServiceStore;
import no.evralia.cardboard.main.account.AccountStatusFacade;
import no.evralia.cardboard.main.history.list.HistoryActivity;
import no.evralia.cardboard.main.home.HomeFragment;
import no.evralia.cardboard.main.parking.facility.SelectParkingFacilityActivity;
import no.evralia.cardboard.main.parking.facility.store.UpdateFrequencyStore;
import no.evralia.cardboard.main.payment.overview.PaymentOverviewActivity;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.vehicle.overview.VehicleOverviewActivity;
import no.evralia.cardboard.push.broadcast.PushEventBroadcaster;
import no.evralia.cardboard.push.broadcast.PushEventBundleManager;
import no.evralia.cardboard.push.message.ParkingPushEvent;
import no.evralia.cardboard.push.message.PermitPushEvent;
import no.evralia.cardboard.push.message.PushEvent;
import no.evralia.cardboard.push.register.PushFacade;
import no.evralia.cardboard.push.register.PushFacadeFactory;
import no.evralia.cardboard.push.register.PushTokenStore;
import no.evralia.cardboard.service.DataUpdateService;
import no.evralia.cardboard.terms.TermsActivity;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.color.BrandColorManager;
import no.evralia.cardboard.utils.error.ErrorHandler;

/**
 * Also acts as the drawer's item listener and as the callback for the analytics consent dialog
 * shown from onCreate.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AgreementDialogCallback {

    /**
     * Milliseconds the helper thread sleeps before starting an activity, so the drawer's close
     * animation can run first.
     */
    private static final int DRAWER_DELAY = 180;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    /**
     * The three task fields hold the latest run of each task so the next execute call can cancel
     * it; each is null until its first run.
     */
    private PermitProductsTask productsTask;
    private PermitsTask permitsTask;
    private VerifyAccountTask accountTask;

    private ErrorHandler errorHandler;
    /**
     * Null until it is restored from the fragment manager after recreation or created by
     * getHomeFragment; broadcasts and task results are dropped while it is null or not visible.
     */
    private HomeFragment homeFragment;
    private BroadcastReceiver updateBroadcastReceiver;

    /**
     * Set by bindMenuItems from the navigation menu and used to select items from code (back
     * press, onResume, forceSelectPaymentDrawerItem).
     */
    private MenuItem menuItemHome;
    private MenuItem menuItemPayment;

    private ProductFacade productFacade;

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        bindViews();
        executeRegisterFcmTokenTask();
        FbAnalytics.showFirebaseLoggingDecisionDialogIfNecessary(this, this);
        productFacade = new ProductFacade(this);
        errorHandler = new ErrorHandler(this);
        // Must run before configureDrawer: after recreation savedInstanceState is non-null, so no
        // home item is forced, and this is the only place the field picks up the fragment the
        // framework re-added.
        restoreAddedHomeFragment();
        initBroadcastReceiver();
        configureToolbar();
        configureDrawer(savedInstanceState);
        openDrawer();
        executeAccountVerifyTask();
        initActiveParkingService();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.main_drawer);
    }

    /**
     * Sends the start action to DataUpdateService through startService; onDestroy sends the
     * matching stop action the same way.
     */
    private void initActiveParkingService() {
        Intent intent = new Intent(this, DataUpdateService.class);
        intent.setAction("no.evralia.parko.bluepark.ACTION_START_SELF_FOREGROUND");
        startService(intent);
    }

    private void initBroadcastReceiver() {
        // Each action is tested on its own, and every action, push events included, is ignored
        // unless the home fragment is visible at the moment of receipt.
        updateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && isFragmentVisible(homeFragment)) {
                    if (action.equals(PushEventBroadcaster.ACTION_PUSH_EVENT)) {
                        handlePushEventAction(intent);
                    }
                    if (action.equals(DataUpdateService.ACTION_PRODUCTS_UPDATED)) {
                        homeFragment.onPermitProductsUpdated();
                    }
                    if (action.equals(DataUpdateService.ACTION_PERMITS_UPDATED)) {
                        homeFragment.onPermitsUpdated();
                    }
                    if (action.equals(DataUpdateService.ACTION_ACTIVE_PARKING_UPDATED)) {
                        homeFragment.onActiveParkingsUpdated();
                    }
                }
            }
        };
    }

    private boolean isFragmentVisible(Fragment fragment) {
        return fragment != null && fragment.isVisible();
    }

    /**
     * A null or unknown event type is ignored. Parking events go straight to the fragment. Permit
     * events only trigger a fresh permit fetch, and PermitsTask then notifies the fragment when it
     * finishes.
     */
    private void handlePushEventAction(Intent intent) {
        PushEvent pushEvent = PushEventBundleManager.extractEvent(intent.getExtras());
        if (pushEvent != null) {
            if (pushEvent instanceof ParkingPushEvent) {
                ParkingPushEvent parkingPushEvent = (ParkingPushEvent) pushEvent;
                if (isFragmentVisible(homeFragment)) {
                    homeFragment.onParkingPushEvent(parkingPushEvent);
                }
            } else if (pushEvent instanceof PermitPushEvent) {
                executePermitsTask();
            }
        }
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), getString(R.string.app_name), false);
    }

    private void configureDrawer(Bundle savedInstanceState) {
        // The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.menu_drawer_open, R.string.menu_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.main_navigation);
        navigationView.setNavigationItemSelectedListener(this);

        configureDrawerHeaderCloseButton(navigationView);

        Menu menu = navigationView.getMenu();
        // Sets visibility of the optional items first and then keeps references to the home and
        // payment items from the same menu.
        bindMenuItems(showDynamicMenuItems(menu));

        // Only a fresh start selects Home, which adds the fragment; after recreation the framework
        // has already re-added it.
        if (savedInstanceState == null) {
            forceSelectHomeDrawerItem();
        }
    }

    /**
     * The parking-facility and terms items are shown only when their store returns a non-null
     * service, and are hidden otherwise.
     */
    private Menu showDynamicMenuItems(Menu menu) {
        MenuItem findParkingItem = menu.findItem(R.id.nav_parking_facilities);
        findParkingItem.setVisible(canShowFindParkingFacility());

        MenuItem termsItem = menu.findItem(R.id.nav_terms);
        termsItem.setVisible(canShowTermsItem());
        return menu;
    }

    private boolean canShowFindParkingFacility() {
        FacilitiesServiceStore store = new FacilitiesServiceStore(this);
        ClientService service = store.get();
        return service != null;
    }

    private boolean canShowTermsItem() {
        TermsServiceStore serviceStore = new TermsServiceStore(this);
        ClientService service = serviceStore.get();
        return service != null;
    }

    /**
     * The close button and its label are pushed down by the status bar height, and the button is
     * tinted with the brand color.
     */
    private void configureDrawerHeaderCloseButton(NavigationView navigationView) {
        View header = navigationView.getHeaderView(0);
        ImageButton closeButton = (ImageButton) header.findViewById(R.id.main_drawer_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        int statusBarHeight = getStatusBarHeight();
        applyTopMargin(closeButton, statusBarHeight);
        applyTopMargin(header.findViewById(R.id.main_drawer_close_text), statusBarHeight);
        BrandColorManager.applyBrandFilter(closeButton);
    }

    /**
     * When value is 0 or less, for example when getStatusBarHeight finds no resource, the margin
     * falls back to 25 dp converted to pixels. The cast requires the view's parent to be a
     * RelativeLayout.
     */
    private void applyTopMargin(View view, int value) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = value <= 0 ? DisplayUtils.dpToPixels(getResources(), 25) : value;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is not found, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void bindMenuItems(Menu menu) {
        menuItemHome = menu.findItem(R.id.nav_home);
        menuItemPayment = menu.findItem(R.id.nav_payment);
    }

    private void forceSelectHomeDrawerItem() {
        forceSelectDrawerItem(menuItemHome);
    }

    /**
     * Checks the item and then runs the same handler as a user tap: for Home this swaps in the
     * fragment, and for Payment it launches the payment overview.
     */
    private void forceSelectDrawerItem(MenuItem menuItem) {
        onNavigationItemSelected(checkMenuItem(menuItem));
    }

    private MenuItem checkMenuItem(MenuItem menuItem) {
        return menuItem.setChecked(true);
    }

    private void restoreAddedHomeFragment() {
        Fragment oldFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (isHomeFragment(oldFragment)) {
            homeFragment = (HomeFragment) oldFragment;
        }
    }

    private boolean isHomeFragment(Fragment oldFragment) {
        return oldFragment != null && oldFragment instanceof HomeFragment;
    }

    /**
     * Opens the drawer automatically only once across launches, tracked by DrawerStore, and not at
     * all if it is already open, for example when its open state was restored.
     */
    private void openDrawer() {
        DrawerStore drawerStore = new DrawerStore(this);
        if (!drawerStore.wasOpened() && !drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
            drawerStore.setWasOpened(true);
        }
    }

    /**
     * Returns whether the drawer was open, so onBackPressed can treat closing it as the whole
     * response to a back press.
     */
    private boolean closeDrawer() {
        boolean wasOpen = false;
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            wasOpen = true;
        }
        return wasOpen;
    }

    @Override
    public void onBackPressed() {
        if (!closeDrawer()) {
            if (isFragmentVisible(homeFragment)) {
                super.onBackPressed();
            } else {
                forceSelectHomeDrawerItem();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        Intent intent = null;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        switch (item.getItemId()) {
            case R.id.nav_home:
                replaceFragment(getHomeFragment());
                break;
            case R.id.nav_payment:
                intent = PaymentOverviewActivity.createLaunchIntent(this);
                break;
            case R.id.nav_vehicles:
                intent = VehicleOverviewActivity.createLaunchIntent(this);
                break;
            case R.id.nav_history:
                intent = HistoryActivity.createLaunchIntent(this);
                break;
            case R.id.nav_parking_facilities:
                FacilitiesService service = loadParkingFacilitiesService();
                intent = SelectParkingFacilityActivity.createLaunchIntent(this, service);
                break;
            case R.id.nav_terms:
                intent = TermsActivity.createLaunchIntent(this);
                break;
            default:
                break;
        }
        drawer.closeDrawers();
        startActivityAfterDrawerClosed(intent);
        invalidateOptionsMenu();
        return true;
    }

    // Starts the activity after a short delay so the drawer can close first
    private void startActivityAfterDrawerClosed(Intent intent) {
        final Intent finalIntent = intent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null intent, from Home or an unknown id, ends the thread at once with no
                    // delay.
                    if (finalIntent != null) {
                        Thread.sleep(DRAWER_DELAY);
                        startActivity(finalIntent);
                    }
                } catch (InterruptedException e) {
                    // The context comes from getBaseContext, not the outer activity field, because
                    // the handler is created on the helper thread.
                    ErrorHandler handler = new ErrorHandler(getBaseContext());
                    handler.handleError(e);
                }
            }
        }).start();
    }

    private FacilitiesService loadParkingFacilitiesService() {
        // Reads the service from ClientServicesStore, a different store from the
        // FacilitiesServiceStore that decides whether the item is shown.
        ClientServicesStore servicesStore = new ClientServicesStore(this);
        return servicesStore.getFacilitiesService();
    }

    @NonNull
    private HomeFragment getHomeFragment() {
        if (homeFragment == null) {
            homeFragment = HomeFragment.getInstance();
        }
        return homeFragment;
    }

    /**
     * When newFragment is already in the container, the transaction is begun but never committed,
     * so nothing changes. Otherwise the old fragment is removed and the new one added in one
     * commit, which the framework applies asynchronously.
     */
    public void replaceFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.main_fragment_container);
        if (newFragment != oldFragment) {
            if (oldFragment != null) {
                fragmentTransaction.remove(oldFragment);
            }
            fragmentTransaction.add(R.id.main_fragment_container, newFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ActionBarManager.setTitle(getSupportActionBar(), title != null ? title.toString() : "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTasks();
        // Registered again in onResume, so each broadcast is handled once and none while paused.
        unregisterReceiver(updateBroadcastReceiver);
    }

    private void cancelTasks() {
        cancelAccountTask();
        cancelProductsTask();
        cancelPermitsTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerUpdateBroadcastReceiver();
        checkMenuItem(menuItemHome);
    }

    /**
     * The filter lists exactly the four actions the receiver checks; any other action never
     * reaches it.
     */
    private void registerUpdateBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushEventBroadcaster.ACTION_PUSH_EVENT);
        intentFilter.addAction(DataUpdateService.ACTION_PRODUCTS_UPDATED);
        intentFilter.addAction(DataUpdateService.ACTION_PERMITS_UPDATED);
        intentFilter.addAction(DataUpdateService.ACTION_ACTIVE_PARKING_UPDATED);
        registerReceiver(updateBroadcastReceiver, intentFilter);
    }

    /**
     * The task is not kept in a field, so onPause does not cancel it.
     */
    private void executeRegisterFcmTokenTask() {
        RegisterFcmTokenTask registerFcmTokenTask = new RegisterFcmTokenTask();
        registerFcmTokenTask.execute();
    }

    private void executeAccountVerifyTask() {
        cancelAccountTask();
        accountTask = new VerifyAccountTask();
        accountTask.execute();
    }

    private void cancelAccountTask() {
        if (accountTask != null) {
            accountTask.cancel(true);
        }
    }

    @Override
    public void OnAcceptClicked() {
        setFirebaseAnalyticsUserPropertyPartnerId();
    }

    private void setFirebaseAnalyticsUserPropertyPartnerId() {
        FbAnalytics.setUserPropertyPartnerId(this, "bluepark");
    }

    /**
     * Only exceptions that errorHandler reports as needing action are handled; the rest are
     * dropped without notice.
     */
    private void handleImportantError(Exception caught) {
        if (errorHandler.actionRequired(caught)) {
            errorHandler.handleError(caught);
        }
    }

    /**
     * Cancels any running fetch first, so only the latest run reports back.
     */
    public void executeProductsTask() {
        cancelProductsTask();
        productsTask = new PermitProductsTask();
        productsTask.execute();
    }

    private void cancelProductsTask() {
        if (productsTask != null) {
            productsTask.cancel(true);
        }
    }

    /**
     * Lets code select the payment item, which runs the handler and launches the payment overview.
     */
    public void forceSelectPaymentDrawerItem() {
        forceSelectDrawerItem(menuItemPayment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopActiveParkingService();
        resetUpdateFrequency();
    }

    private void stopActiveParkingService() {
        Intent intent = new Intent(this, DataUpdateService.class);
        intent.setAction("no.evralia.parko.bluepark.ACTION_STOP_SELF_FOREGROUND");
        startService(intent);
    }

    private void resetUpdateFrequency() {
        // Stores 0 as the last facility update time under this key.
        new UpdateFrequencyStore(this).setUpdateTime("KEY_TIME_SINCE_LAST_FACILITY_UPDATE", 0L);
    }

    /* TASKS */
    public void executePermitsTask() {
        cancelPermitsTask();
        permitsTask = new PermitsTask();
        permitsTask.execute();
    }

    private void cancelPermitsTask() {
        if (permitsTask != null) {
            permitsTask.cancel(true);
        }
    }

    /**
     * Any exception from verifyAccount is caught and returned as the task result. A null result
     * counts as success and tells a visible home fragment that client services changed.
     */
    private class VerifyAccountTask extends AsyncTask<Void, Void, Exception> {

        private final AccountStatusFacade statusFacade;

        public VerifyAccountTask() {
            // Runs on the calling thread when executeAccountVerifyTask creates the task, before
            // doInBackground starts.
            statusFacade = new AccountStatusFacade(MainActivity.this);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception caught = null;
            try {
                statusFacade.verifyAccount();
            } catch (Exception e) {
                caught = e;
            }
            return caught;
        }

        @Override
        protected void onPostExecute(Exception caught) {
            if (caught != null) {
                handleImportantError(caught);
            } else {
                if (isFragmentVisible(homeFragment)) {
                    homeFragment.onClientServicesUpdated();
                }
            }
        }
    }

    /**
     * Only RequestExecutorException is caught; any other exception is not caught and escapes
     * doInBackground. AsyncTask makes the caught field written in doInBackground visible in
     * onPostExecute.
     */
    private class PermitProductsTask extends AsyncTask<Void, Void, List<PermitProductGroup>> {

        private Exception caught;

        @Override
        protected List<PermitProductGroup> doInBackground(Void... params) {
            List<PermitProductGroup> permitProductGroups = null;
            try {
                permitProductGroups = productFacade.fetchAvailableProductGroups();
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return permitProductGroups;
        }

        @Override
        protected void onPostExecute(List<PermitProductGroup> permitProductGroups) {
            // On success only a notification is sent, and the fragment is expected to read the
            // updated products itself.
            if (caught != null) {
                handleImportantError(caught);
            } else {
                if (isFragmentVisible(homeFragment)) {
                    homeFragment.onPermitProductsUpdated();
                }
            }
        }
    }

    /**
     * Same pattern as PermitProductsTask, but it fetches permits and notifies the fragment through
     * onPermitsUpdated.
     */
    private class PermitsTask extends AsyncTask<Void, Void, List<Permit>> {

        private Exception caught;

        @Override
        protected List<Permit> doInBackground(Void... params) {
            List<Permit> permits = null;
            try {
                permits = productFacade.fetchPermits();
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return permits;
        }

        @Override
        protected void onPostExecute(List<Permit> permits) {
            if (caught != null) {
                handleImportantError(caught);
            } else {
                if (isFragmentVisible(homeFragment)) {
                    homeFragment.onPermitsUpdated();
                }
            }
        }
    }

    /**
     * Catches every exception from token registration and reports it on the main thread through
     * handleImportantError.
     */
    private class RegisterFcmTokenTask extends AsyncTask<Void, Void, Void> {

        Exception caught;

        @Override
        protected Void doInBackground(Void... params) {
            registerFcmToken();
            return null;
        }

        private void registerFcmToken() {
            // Clears the stored token before each registration, so registration always starts from
            // an empty token store.
            clearPushTokenStore();
            PushFacade facade = PushFacadeFactory.create(MainActivity.this);
            try {
                facade.registerToken();
            } catch (Exception e) {
                caught = e;
            }
        }

        private void clearPushTokenStore() {
            PushTokenStore store = new PushTokenStore(getApplicationContext());
            store.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (caught != null) {
                handleImportantError(caught);
            }
        }
    }

}
