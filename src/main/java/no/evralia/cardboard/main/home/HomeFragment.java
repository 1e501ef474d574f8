/*
 * Builds the home screen as a scrolling card list: a brand-logo header, a payment info card while
 * no payment option exists, start-parking and find-parking cards, active parking cards, a product
 * shop card and permit cards. onActivityCreated creates the facades and stores, fills the list
 * from local stores and caches, then starts refreshes: a backend fetch of active parkings here,
 * and product and permit fetches in MainActivity, whose results reach the list through the public
 * on...Updated hooks. Card buttons call back through the listener methods, and each starts one
 * AsyncTask kept in a field. A new task cancels the previous task of its kind, and onPause cancels
 * them all.
 */
package no.evralia.cardboard.main.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.FacilitiesService;
import no.evralia.cardboard.login.services.client.ParkingFeatureService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.login.services.client.store.ParkingFeatureStore;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.main.home.config.ImageCardConfig;
import no.evralia.cardboard.main.home.config.InfoCardConfig;
import no.evralia.cardboard.main.home.config.PermitCardConfig;
import no.evralia.cardboard.main.home.config.ShopCardConfig;
import no.evralia.cardboard.main.home.config.parking.ParkingCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductConfigFactory;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.active.ActiveParkingCardView;
import no.evralia.cardboard.main.parking.active.ActiveParkingListener;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.main.parking.comm.exception.ParkingExtendException;
import no.evralia.cardboard.main.parking.facility.SelectParkingFacilityActivity;
import no.evralia.cardboard.main.parking.start.ParkingBundleManager;
import no.evralia.cardboard.main.parking.start.StartParkingActivity;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.main.payment.PaymentListActivity;
import no.evralia.cardboard.main.payment.PaymentMethod;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.main.payment.add.AddPaymentOptionActivity;
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade;
import no.evralia.cardboard.main.payment.overview.PaymentOverviewActivity;
import no.evralia.cardboard.main.payment.store.PaymentMethodStore;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.product.ProductSelectActivity;
import no.evralia.cardboard.main.product.comm.PermitRefreshTimer;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.main.product.group.ProductGroupSelectActivity;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitActionListener;
import no.evralia.cardboard.main.product.permit.PermitActionType;
import no.evralia.cardboard.main.product.permit.PermitBundleManager;
import no.evralia.cardboard.main.product.permit.edit.PermitEditActivity;
import no.evralia.cardboard.notify.NotificationIdGenerator;
import no.evralia.cardboard.notify.ParkoNotificationManager;
import no.evralia.cardboard.push.message.ParkingPushEvent;
import no.evralia.cardboard.utils.Action;
import no.evralia.cardboard.utils.PermitCategoryIconSelector;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class HomeFragment extends Fragment implements ActiveParkingListener, PermitActionListener {
  /**
   * Request codes passed to startActivityForResult and matched in onActivityResult. Product
   * purchase and permit edit share one handler.
   */
  private static final int REQUEST_CODE_START_PARKING = 101;
  private static final int REQUEST_CODE_ADD_PAYMENT = 102;
  private static final int REQUEST_CODE_PRODUCT_PURCHASE = 103;
  private static final int REQUEST_CODE_EDIT_PERMIT = 104;

  private ParkingFacade parkingFacade;
  private ProductFacade productFacade;
  private RecyclerView recyclerView;
  private CardViewListAdapter serviceListAdapter;
  private LinearLayoutManager layoutManager;
  /**
   * Each task field holds only the most recent task of its kind, so it can be cancelled before a
   * replacement starts and again in onPause.
   */
  private PaymentOptionTask paymentOptionTask;
  private ErrorHandler errorHandler;
  /**
   * Built lazily on first display and then reused, so removeInfoCard later receives the same
   * instance that addInfoCard got.
   */
  private InfoCardConfig paymentInfoCardConfig;
  /**
   * Base context of the host activity, set in onActivityCreated. hasParkingFeature,
   * addFindParkingFacilityCard and the notification helpers read it, so they must not run before
   * then.
   */
  private Context context;
  private ActiveParkingTask activeParkingTask;
  private StopParkingTask stopParkingTask;
  private ExtendParkingTask extendParkingTask;
  private PermitCancelTask permitCancelTask;
  private PaymentOptionStore paymentOptionStore;
  private StatusParkingTask statusParkingTask;
  ParkoNotificationManager notificationManager;

  public static HomeFragment getInstance() {
    return new HomeFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    return inflater.inflate(R.layout.home, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Only the RecyclerView is looked up here. The adapter and layout manager are attached in
    // onActivityCreated, once the activity exists.
    bindViews(view);
  }

  private void bindViews(View root) {
    recyclerView = (RecyclerView) root.findViewById(R.id.home_fragment_recyclerview);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Order matters: the context, store and facades must exist before the list is built, because
    // the card helpers called below read them.
    context = getActivity().getBaseContext();
    notificationManager = new ParkoNotificationManager(context);
    paymentOptionStore = new PaymentOptionStore(getActivity());
    parkingFacade = new ParkingFacade(getActivity());
    productFacade = new ProductFacade(getActivity());
    errorHandler = new ErrorHandler(getActivity());
    // The adapter must exist before any card is added, as every add method below writes to
    // serviceListAdapter.
    configureProductList();
    addStaticListContent();
    addDynamicCardViews();

    // Cached content is already shown at this point. These calls then refresh parkings from the
    // backend and ask MainActivity to refresh products and permits.
    loadParkings();
    loadPermits();
    loadProducts();
  }

  private void configureProductList() {
    layoutManager = new LinearLayoutManager(getActivity());
    serviceListAdapter = new CardViewListAdapter();
    serviceListAdapter.setActiveParkingListener(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(serviceListAdapter);
    // Both scroll callbacks recompute the header alpha, so the logo's transparency follows the
    // scroll position during drags, flings and settling.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        serviceListAdapter.reCalculateHeaderAlpha();
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        serviceListAdapter.reCalculateHeaderAlpha();
      }
    });
  }

  /**
   * The only static content is the brand-logo header, which is set as the adapter's header config
   * rather than added as a dynamic card.
   */
  private void addStaticListContent() {
    addBrandLogo();
  }

  private void addBrandLogo() {
    ImageCardConfig imageConfig = new ImageCardConfig(R.drawable.ic_brand_logo_213dp);
    serviceListAdapter.setHeaderCardConfig(imageConfig);
  }

  private void addStartParkingCard() {
    // The card is added only when the stored feature service reports parking support. Its action
    // opens StartParkingActivity for a result handled under REQUEST_CODE_START_PARKING.
    if (hasParkingFeature()) {
      ProductConfigFactory factory = new ProductConfigFactory(getActivity());
      ProductCardConfig cardConfig = factory.createStartParking(new Action() {
        @Override
        public void execute() {
          Intent intent = StartParkingActivity.createLaunchIntent(getActivity());
          startActivityForResult(intent, REQUEST_CODE_START_PARKING);
        }
      });
      serviceListAdapter.addOrUpdateProductCard(cardConfig);
    }
  }

  /**
   * Without a facilities service no find-parking card is added, as the drawer then hides its row.
   */
  private void addFindParkingFacilityCard() {
    // Reads the context field, so this must run after onActivityCreated. The service is captured
    // as final so the click action can pass it to the launched activity.
    final FacilitiesService service = new ClientServicesStore(context).getFacilitiesService();
    if (service != null) {
      ProductConfigFactory factory = new ProductConfigFactory(getActivity());
      serviceListAdapter.addOrUpdateFindParkingFacilityCard(factory.createFindParkingFacility(new Action() {
        @Override
        public void execute() {
          // Plain startActivity, because no result is expected back from facility selection.
          startActivity(SelectParkingFacilityActivity.createLaunchIntent(getActivity(), service));
        }
      }));
    }
  }

  /**
   * Called from onActivityCreated. Clearing first lets the calls below rebuild the dynamic cards
   * in a fixed order without duplicating cards that were added earlier.
   */
  private void addDynamicCardViews() {
    // Clear current dynamic content
    serviceListAdapter.clearDynamicContent();

    // Ordered from top to bottom of list

    // Show static info card above shop if the user has no stored payment options
    addInfoCards();

    // Adds the start parking and find parking cards and active parking cards from the store
    addStartParkingCard();
    // Skipped silently when client services hold no facilities service.
    addFindParkingFacilityCard();
    addActiveParkingCards();

    // Adds the product shop card based on cached permit product groups
    addProductShopCard();

    // Adds permit cards for cached permits
    addPermitCards();
  }

  private void addInfoCards() {
    if (shouldShowPaymentInfoCard()) {
      addPaymentInfoCard();
    }
  }

  /**
   * Reads the stored feature service on every call, so a change in the store affects the next
   * check. The cast and field read require the store to hold a ParkingFeatureService.
   */
  private boolean hasParkingFeature() {
    ParkingFeatureStore parkingFeatureStore = new ParkingFeatureStore(context);
    ParkingFeatureService service = (ParkingFeatureService) parkingFeatureStore.get();
    return service.hasParkingFeature;
  }

  /**
   * True only when payment cards are supported and no option is stored locally. PaymentOptionTask
   * makes the remote check separately.
   */
  private boolean shouldShowPaymentInfoCard() {
    return PaymentListActivity.paymentCardSupported(getActivity()) && !paymentOptionStore.hasPaymentOptions();
  }

  private void addPaymentInfoCard() {
    // Lazy creation keeps a single config instance across repeated calls from onActivityCreated,
    // onClientServicesUpdated and PaymentOptionTask.
    if (paymentInfoCardConfig == null) {
      createPaymentInfoCardConfig();
    }
    serviceListAdapter.addInfoCard(paymentInfoCardConfig);
  }

  private void createPaymentInfoCardConfig() {
    // The card's button runs onAddPaymentSelected, which may show an agreement dialog before
    // anything is launched.
    paymentInfoCardConfig = new InfoCardConfig();
    paymentInfoCardConfig.title = getString(R.string.payment_list_empty_card_title);
    paymentInfoCardConfig.content = getString(R.string.payment_list_empty_card_content);
    paymentInfoCardConfig.buttonText = getString(R.string.payment_list_add);
    paymentInfoCardConfig.buttonAction = new Action() {
      @Override
      public void execute() {
        onAddPaymentSelected();
      }
    };
  }

  private void onAddPaymentSelected() {

    final Context context = getActivity();
    // Always uses the first stored payment method. getPaymentMethods must return a non-empty list,
    // because get(0) throws IndexOutOfBoundsException otherwise.
    final PaymentMethod firstAvailablePaymentMethod = new PaymentMethodStore(getActivity()).getPaymentMethods().get(0);

    // When an agreement is required, the launch waits for the dialog's click, which records
    // acceptance for this method first. Otherwise the add screen opens directly.
    if (PaymentOverviewActivity.shouldShowAgreement(context, firstAvailablePaymentMethod)) {
      PaymentOverviewActivity.showAgreementDialog(context, firstAvailablePaymentMethod, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          PaymentOverviewActivity.setAgreementAcceptedForProvider(firstAvailablePaymentMethod, context);
          launchAddPaymentOption(firstAvailablePaymentMethod);
        }
      });
    } else {
      launchAddPaymentOption(firstAvailablePaymentMethod);
    }
  }

  private void launchAddPaymentOption(PaymentMethod paymentMethod) {
    Intent intent = AddPaymentOptionActivity.createLaunchIntent(getActivity());
    // The method travels as an intent extra under this literal key, so the add screen has to read
    // the same key.
    intent.putExtra("EXTRA_PAYMENT_METHOD", paymentMethod);
    startActivityForResult(intent, REQUEST_CODE_ADD_PAYMENT);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result codes are checked inside each handler. Unknown request codes fall through with no
    // action.
    switch (requestCode) {
      case REQUEST_CODE_START_PARKING: {
        handleStartParkingActivityResult(resultCode, data);
        break;
      }
      case REQUEST_CODE_ADD_PAYMENT: {
        handleAddPaymentActivityResult(resultCode, data);
        break;
      }
      case REQUEST_CODE_PRODUCT_PURCHASE:
      case REQUEST_CODE_EDIT_PERMIT: {
        // Clear permit timer as the data is now obsolete
        new PermitRefreshTimer(getActivity()).clearLastUpdateTime();
        // Both the purchase flow and the edit flow may return a permit, so a single handler covers
        // them.
        handlePermitActivityResult(resultCode, data);
        break;
      }
    }
  }

  private void handleAddPaymentActivityResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // Expects data to be non-null with RESULT_OK. The info card is dropped only when a payment
      // option actually came back in the extras.
      Bundle resultData = data.getExtras();
      PaymentOption paymentOption = PaymentOptionBundleManager.extractPaymentOption(resultData);
      if (paymentOption != null) {
        onPaymentOptionAdded();
      }
    }
  }

  private void onPaymentOptionAdded() {
    serviceListAdapter.removeInfoCard(paymentInfoCardConfig);
    // The cast requires the host to be MainActivity. After an add, the drawer is switched to its
    // payment item.
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.forceSelectPaymentDrawerItem();
  }

  private void handleStartParkingActivityResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // Cancelled or failed starts leave the list untouched.
      handleParkingResult(data);
    }
  }

  private void handleParkingResult(Intent data) {
    // A missing bundle or parking is ignored. A returned parking is added or updated, and then the
    // list jumps to its first position.
    Bundle resultBundle = data.getExtras();
    if (resultBundle != null) {
      Parking parking = ParkingBundleManager.extractParking(resultBundle);
      if (parking != null) {
        serviceListAdapter.addOrUpdateParking(parking);
        scrollToTop();
      }
    }
  }

  private void scrollToTop() {
    layoutManager.scrollToPosition(0);
  }

  private void handlePermitActivityResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      Permit permit = null;
      // The intent or its extras may be null. Either case leaves permit null, which makes
      // handleResultPermit reload all permits.
      if (data != null && data.getExtras() != null) {
        permit = PermitBundleManager.extractPermit(data.getExtras());
      }
      handleResultPermit(permit);
    }
  }

  private void handleResultPermit(Permit permit) {
    if (permit != null) {
      // Scrolls to the card, because the user has just bought or edited this permit.
      addOrUpdatePermitCard(permit, true);
    } else {
      // Not available because it wasn't returned, reload permits
      loadPermits();
    }
  }


  private void addOrUpdatePermitCard(Permit permit, boolean scrollTo) {
    final PermitCardConfig config = createPermitCardConfig(permit);
    serviceListAdapter.addOrUpdatePermitCard(config);
    if (scrollTo) {
      // The lookup and scroll are posted to the RecyclerView's queue, so they run after the
      // current call returns. The position is read at that point, after the adapter change.
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          int pos = serviceListAdapter.getListPosition(config);
          layoutManager.smoothScrollToPosition(recyclerView, null, pos);
        }
      });
    }
  }

  private PermitCardConfig createPermitCardConfig(Permit permit) {
    PermitCardConfig config = new PermitCardConfig();
    config.permit = permit;
    // The fragment itself receives the card's edit and cancel callbacks.
    config.actionListener = this;
    return config;
  }

  private void removePermitCard(Permit permit) {
    serviceListAdapter.removePermit(permit);
  }

  // Try to add active parkings from local store
  private void addActiveParkingCards() {
    // Reads only the local parking store; ActiveParkingTask covers the backend. The store's sorted
    // order decides the order in which cards are added or updated.
    ParkingStore parkingStore = new ParkingStore();
    if (!parkingStore.isEmpty()) {
      List<Parking> parkings = parkingStore.getSortedParkings();
      for (Parking parking : parkings) {
        serviceListAdapter.addOrUpdateParking(parking);
      }
    }
  }

  private void addProductShopCard() {
    // A null cache and an empty cache both remove the shop card, so an emptied cache hides a card
    // that was shown earlier.
    final List<PermitProductGroup> productGroups = productFacade.getCachedProductGroups();
    if (productGroups == null || productGroups.isEmpty()) {
      serviceListAdapter.removeProductShopCard();
    } else {
      ShopCardConfig shopConfig = createShopConfig(productGroups);
      serviceListAdapter.addOrUpdateProductCard(shopConfig);
    }
  }

  private ShopCardConfig createShopConfig(@NonNull final List<PermitProductGroup> productGroups) {
    ShopCardConfig config = new ShopCardConfig(productGroups);
    config.title = getShopTitle(productGroups);
    // The icon is chosen from the whole group list, like the title.
    config.iconResource = PermitCategoryIconSelector.getShopIconResource(productGroups);
    config.clickAction = new Action() {
      @Override
      public void execute() {
        Intent intent;
        // A single group skips the group picker: with more than one product it opens product
        // selection, otherwise it goes straight to purchase. For example, one group with 3
        // products opens ProductSelectActivity, while two groups open ProductGroupSelectActivity.
        if (productGroups.size() == 1) {
          PermitProductGroup group = productGroups.get(0);
          if (group.products.size() > 1) {
            // Start Select product activity
            intent = ProductSelectActivity.createLaunchIntent(getActivity(), group);
          } else {
            intent = ProductGroupSelectActivity.createProductPurchaseIntent(getActivity(), group);
          }
        } else {
          // Copied into an ArrayList, which is the type passed to the group picker's launch
          // intent.
          ArrayList<PermitProductGroup> groups = new ArrayList<>(productGroups);
          intent = ProductGroupSelectActivity.createLaunchIntent(getActivity(), groups);
        }
        // All three paths use the purchase request code, so any result clears the permit refresh
        // timer and goes through handlePermitActivityResult.
        startActivityForResult(intent, REQUEST_CODE_PRODUCT_PURCHASE);
      }
    };
    return config;
  }

  private String getShopTitle(@NonNull final List<PermitProductGroup> productGroups) {
    String startActionText;
    // A single group titles the card with its category's start-action text. Any other count uses
    // the generic shop title string.
    if (productGroups.size() == 1) {
      PermitProductGroup group = productGroups.get(0);
      startActionText = group.category.startActionText;
    } else {
      startActionText = getString(R.string.product_shop_title);
    }
    return startActionText;
  }

  private void addPermitCards() {
    List<Permit> permits = productFacade.getCachedPermits();
    // A null cache clears every permit card. A non-null cache first calls syncRemovedPermits on
    // the adapter and then adds or updates each cached permit without scrolling.
    if (permits == null) {
      serviceListAdapter.clearPermitCards();
    } else {
      serviceListAdapter.syncRemovedPermits();
      for (Permit permit : permits) {
        addOrUpdatePermitCard(permit, false);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancelling here keeps background results from reaching the views while the fragment is
    // paused. Tasks that show a progress button hide it again in onCancelled.
    cancelAllTasks();
  }

  private void cancelAllTasks() {
    cancelPaymentOptionTask();
    cancelStopParkingTask();
    cancelExtendParkingTask();
    cancelStatusParkingTask();
    cancelActiveParkingTask();
    cancelPermitCancelTask();
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().setTitle("");
    // Each resume rechecks payment options, so returning from another screen refreshes the info
    // card and the expiry notifications.
    checkPaymentOptions();
  }

  private void loadParkings() {
    // Try to fetch active parkings from backend
    executeActiveParkingTask();
  }

  private void executeActiveParkingTask() {
    // Skipped without the parking feature. A running fetch is cancelled first, so only the newest
    // result updates the list.
    if (hasParkingFeature()) {
      cancelActiveParkingTask();
      activeParkingTask = new ActiveParkingTask();
      activeParkingTask.execute();
    }
  }

  private void cancelActiveParkingTask() {
    if (activeParkingTask != null) {
      activeParkingTask.cancel(true);
    }
  }

  private void loadProducts() {
    // The MainActivity fetches the products from the cloud, leaving us to populate using local cache
    ((MainActivity) getActivity()).executeProductsTask();
    addProductShopCard();
  }

  private void loadPermits() {
    // The MainActivity fetches the permits from the cloud, leaving us to populate using local cache
    ((MainActivity) getActivity()).executePermitsTask();
    // Shows cached permits at once, whatever the fetch above later returns.
    addPermitCards();

  }

  private void checkPaymentOptions() {
    // The network check is skipped only when options are stored and the info card config already
    // exists. For example, stored options with no config yet still run the task, which then also
    // refreshes the credit card expiry notifications.
    if (paymentOptionStore.hasPaymentOptions() && paymentInfoCardConfig != null) {
      serviceListAdapter.removeInfoCard(paymentInfoCardConfig);
    } else {
      executePaymentOptionTask();
    }
  }

  private void executePaymentOptionTask() {
    // Cancelling first keeps an older fetch from updating the info card after a newer one has
    // started, because a cancelled task skips onPostExecute.
    cancelPaymentOptionTask();
    paymentOptionTask = new PaymentOptionTask();
    paymentOptionTask.execute();
  }

  private void cancelPaymentOptionTask() {
    if (paymentOptionTask != null) {
      paymentOptionTask.cancel(true);
    }
  }

  @Override
  public void onExtendConfirmClicked(ActiveParkingCardView parkingCardView, BorderlessProgressButton progressButton, Long extendMinutes) {
    // The extend length is passed as the task's single execute parameter.
    executeExtendParkingTask(parkingCardView, progressButton, extendMinutes);
  }

  private void executeExtendParkingTask(ActiveParkingCardView parkingCardView, BorderlessProgressButton progressButton, Long extendMinutes) {
    cancelExtendParkingTask();
    extendParkingTask = new ExtendParkingTask(parkingCardView, progressButton);
    extendParkingTask.execute(extendMinutes);
  }

  private void cancelExtendParkingTask() {
    if (extendParkingTask != null) {
      extendParkingTask.cancel(true);
    }
  }

  @Override
  public void onStopClicked(ActiveParkingCardView parkingCardView, BorderlessProgressButton progressButton) {
    executeStopParkingTask(parkingCardView, progressButton);
  }

  @Override
  public void onRemoveClicked(ActiveParkingCardView parkingCardView) {
    // Removal needs a parking whose expiry or stop is confirmed. In that case the facade deletes
    // it, its card is removed and the ended notification is cleared. In any other state this
    // throws IllegalStateException, because the card is not meant to offer removal then.
    Parking parking = parkingCardView.getParking();

    if (parking.isExpiryConfirmed() || parking.isStopConfirmed()) {
      parkingFacade.deleteParking(parking);
      serviceListAdapter.removeParking(parking);
      removeParkingEndedNotification(parking);
    } else {
      throw new IllegalStateException("Expiration not confirmed. Remove option should not be available.");
    }
  }

  private void removeParkingEndedNotification(Parking parking) {
    // Uses the activity as context. Besides stopping the ended notification, it also cancels the
    // notification by the id generated for this parking.
    ParkoNotificationManager manager = new ParkoNotificationManager(getActivity());
    manager.stopParkingEndedNotification(parking);
    manager.cancelNotification(NotificationIdGenerator.idForParkingEndedNotify(parking));
  }

  @Override
  public void onStatusCheckRequired(String parkingId, BorderlessProgressButton progressButton) {
    // Without the parking feature the check is ignored, so the progress button never shows.
    if (hasParkingFeature()) {
      executeStatusParkingTask(parkingId, progressButton);
    }
  }

  /**
   * progressButton is null for push-triggered checks, and every callback of the task checks for
   * that.
   */
  private void executeStatusParkingTask(@NonNull String parkingId, @Nullable BorderlessProgressButton progressButton) {
    cancelStatusParkingTask();
    statusParkingTask = new StatusParkingTask(progressButton);
    statusParkingTask.execute(parkingId);
  }

  private void cancelStatusParkingTask() {
    if (statusParkingTask != null) {
      statusParkingTask.cancel(true);
    }
  }

  private void executeStopParkingTask(ActiveParkingCardView parkingCardView, BorderlessProgressButton progressButton) {
    cancelStopParkingTask();
    stopParkingTask = new StopParkingTask(parkingCardView, progressButton);
    stopParkingTask.execute(parkingCardView.getParking());
  }

  private void cancelStopParkingTask() {
    if (stopParkingTask != null) {
      stopParkingTask.cancel(true);
    }
  }

  /**
   * Called when client services change. It re-adds the info card when applicable, re-reads stored
   * parkings and rechecks payment options. The start-parking and find-parking cards are not
   * rebuilt here.
   */
  public void onClientServicesUpdated() {
    addInfoCards();
    addActiveParkingCards();
    checkPaymentOptions();
  }

  public void onParkingPushEvent(ParkingPushEvent pushEvent) {
    // Events without a parking id are ignored. A listed parking gets the event attached to its
    // config and its card refreshed. An unlisted parking triggers a status fetch with no progress
    // button. In both cases the list then jumps to the top.
    if (pushEvent != null && !TextUtils.isEmpty(pushEvent.parkingId)) {
      ParkingCardConfig config = serviceListAdapter.findParkingConfig(pushEvent.parkingId);
      if (config != null) {
        // Add pending push event to the config and update the list
        config.pendingPushEvent = pushEvent;
        serviceListAdapter.addOrUpdateParking(config);
      } else {
        // If the parking is not part of list - perform task
        executeStatusParkingTask(pushEvent.parkingId, null);
      }
      scrollToTop();
    }
  }

  /**
   * This hook and the two after it each re-read one cache or store and refresh only that card
   * type.
   */
  public void onPermitProductsUpdated() {
    addProductShopCard();
  }

  public void onPermitsUpdated() {
    addPermitCards();
  }

  public void onActiveParkingsUpdated() {
    addActiveParkingCards();
  }

  @Override
  public void onPermitEditClicked(Permit permit) {
    Intent editIntent = PermitEditActivity.createLaunchIntent(getActivity(), permit);
    // The edit result returns under REQUEST_CODE_EDIT_PERMIT and is handled the same way as a
    // purchase.
    startActivityForResult(editIntent, REQUEST_CODE_EDIT_PERMIT);
  }

  @Override
  public void onPermitCancelClicked(Permit permit, PermitActionType actionType, BorderlessProgressButton progressButton) {
    // Any pending cancel or delete request is cancelled before the new one starts.
    cancelPermitCancelTask();
    executePermitCancelTask(permit, actionType, progressButton);
  }

  private void cancelPermitCancelTask() {
    if (permitCancelTask != null) {
      permitCancelTask.cancel(true);
    }
  }

  private void executePermitCancelTask(Permit permit, PermitActionType actionType, BorderlessProgressButton progressButton) {
    permitCancelTask = new PermitCancelTask(permit, actionType, progressButton);
    permitCancelTask.execute();
  }

  /**
   * Stops one parking in the background. A RequestExecutorException is kept in caught, so
   * onPostExecute can report it on the UI thread; other exceptions are not caught here.
   */
  private class StopParkingTask extends AsyncTask<Parking, Void, Parking> {
    private final ActiveParkingCardView cardView;
    private final BorderlessProgressButton progressButton;
    private Exception caught;

    public StopParkingTask(ActiveParkingCardView cardView, BorderlessProgressButton progressButton) {
      this.cardView = cardView;
      this.progressButton = progressButton;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressButton.showProgress(true);
    }

    @Override
    protected Parking doInBackground(Parking... parkings) {
      Parking stoppedParking = null;
      try {
        // Only the first parking passed to execute is stopped.
        stoppedParking = parkingFacade.stopParking(parkings[0]);
      } catch (RequestExecutorException e) {
        caught = e;
      }
      return stoppedParking;
    }

    @Override
    protected void onPostExecute(Parking stoppedParking) {
      // Progress is hidden before the outcome is handled, so the button resets on both success and
      // error.
      progressButton.showProgress(false);
      if (caught != null) {
        errorHandler.handleError(caught);
      } else {
        // Only after a successful stop are the started, reminder and ended notifications cleared,
        // using the stopped parking returned by the server.
        cardView.updateParking(stoppedParking);
        final ParkoNotificationManager manager = new ParkoNotificationManager(context);
        manager.stopParkingStartedNotification(stoppedParking);
        manager.stopParkingReminderNotification(stoppedParking);
        manager.stopParkingEndedNotification(stoppedParking);
      }
    }

    @Override
    protected void onCancelled(Parking parking) {
      super.onCancelled(parking);
      progressButton.showProgress(false);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      progressButton.showProgress(false);
    }
  }

  /**
   * Extends the card's parking by the minutes passed to execute. The parking is read from the card
   * at construction, so the request targets the parking shown when the user confirmed.
   */
  private class ExtendParkingTask extends AsyncTask<Long, Void, Parking> {

    private final ActiveParkingCardView cardView;
    private final BorderlessProgressButton progressButton;
    private final Parking parking;
    private Exception caught;

    public ExtendParkingTask(ActiveParkingCardView cardView, BorderlessProgressButton progressButton) {
      this.cardView = cardView;
      this.progressButton = progressButton;
      this.parking = cardView.getParking();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressButton.showProgress(true);
    }

    @Override
    protected Parking doInBackground(Long... extendMinutes) {
      // Starts as the original parking, so after a failed request onPostExecute still receives
      // that non-null parking.
      Parking updatedParking = parking;
      try {
        updatedParking = parkingFacade.extendParking(parking, extendMinutes[0]);
      } catch (RequestExecutorException e) {
        caught = e;
      }
      return updatedParking;
    }

    @Override
    protected void onPostExecute(Parking updatedParking) {
      progressButton.showProgress(false);
      if (caught != null) {
        errorHandler.handleError(caught);
        // A ParkingExtendException marks the parking as ending now by setting its absolute end
        // date to the current time and refreshing the card. Other errors are only reported.
        if (caught instanceof ParkingExtendException) {
          updatedParking.absoluteEndDate = new Date(System.currentTimeMillis());
          cardView.updateParking(updatedParking);
        }
      } else {
        cardView.updateParking(updatedParking);
      }
      // Runs after success and after every error.
      cardView.onParkingExtended();
    }

    @Override
    protected void onCancelled(Parking parking) {
      super.onCancelled(parking);
      progressButton.showProgress(false);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      progressButton.showProgress(false);
    }
  }

  private class PaymentOptionTask extends AsyncTask<Void, Void, List<PaymentOption>> {

    /**
     * Created when the task is constructed, on the calling thread, from the host activity.
     */
    private final PaymentOptionsFacade paymentFacade = new PaymentOptionsFacade(getActivity());
    private Exception caught;

    public PaymentOptionTask() {
    }

    @Override
    protected List<PaymentOption> doInBackground(Void... params) {
      List<PaymentOption> paymentOptions = null;
      try {
        paymentOptions = paymentFacade.fetchPaymentOptions();
      } catch (Exception e) {
        caught = e;
      }
      return paymentOptions;
    }

    @Override
    protected void onPostExecute(List<PaymentOption> paymentOptions) {
      if (caught == null) {
        // A missing or empty remote list shows the info card if shouldShowPaymentInfoCard still
        // holds. A non-empty list removes the card and starts an expiry notification for each
        // option.
        if (paymentOptions == null || paymentOptions.isEmpty()) {
          if (shouldShowPaymentInfoCard()) {
            addPaymentInfoCard();
          }
        } else {
          serviceListAdapter.removeInfoCard(paymentInfoCardConfig);
          createOrUpdateCreditCardNotifications(paymentOptions);
        }
      }
    }
  }

  /**
   * Cancels or deletes one permit, depending on actionType. The task builds its own ProductFacade
   * from the progress button's context.
   */
  private class PermitCancelTask extends AsyncTask<Void, Void, Permit> {

    private final PermitActionType actionType;
    private final Permit permit;
    private final BorderlessProgressButton progressButton;
    private final ProductFacade productFacade;
    private Exception caught;

    public PermitCancelTask(Permit permit, PermitActionType actionType, BorderlessProgressButton progressButton) {
      this.productFacade = new ProductFacade(progressButton.getContext());
      this.actionType = actionType;
      this.permit = permit;
      this.progressButton = progressButton;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressButton.showProgress(true);
    }

    @Override
    protected Permit doInBackground(Void... params) {
      Permit updatedPermit = null;
      try {
        updatedPermit = productFacade.updatePermit(null, permit, actionType);
      } catch (RequestExecutorException e) {
        caught = e;
      }
      return updatedPermit;
    }

    @Override
    protected void onPostExecute(Permit cancelledPermit) {
      progressButton.showProgress(false);
      if (caught != null) {
        errorHandler.handleError(caught);
      } else {

        // A cancel shows the returned permit, or reloads all permits when none came back. A delete
        // removes the card of the permit that was sent. Each logs its own analytics event, and
        // other action types only hide the progress.
        if (actionType == PermitActionType.CANCEL) {
          FbAnalytics.logDoCancelProduct(getActivity());
          handleResultPermit(cancelledPermit);
        } else if (actionType == PermitActionType.DELETE) {
          FbAnalytics.logDoDeleteProduct(getActivity());
          removePermitCard(permit);
        }
      }
    }

    @Override
    protected void onCancelled(Permit permit) {
      super.onCancelled(permit);
      progressButton.showProgress(false);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      progressButton.showProgress(false);
    }
  }

  /**
   * Fetches active parkings from the backend. When the request throws RequestExecutorException, it
   * falls back to the local store's active parkings, so the list still fills.
   */
  private class ActiveParkingTask extends AsyncTask<Void, Void, List<Parking>> {

    public ActiveParkingTask() {
    }

    @Override
    protected List<Parking> doInBackground(Void... params) {
      List<Parking> parkings;
      try {
        parkings = parkingFacade.fetchActive();
      } catch (RequestExecutorException e) {
        // Try local parking store instead
        parkings = new ParkingStore().getActiveParkings();
      }
      return parkings;
    }

    @Override
    protected void onPostExecute(List<Parking> activeParkings) {
      // A null list adds nothing. This task shows no progress and does not override onCancelled.
      if (activeParkings != null) {
        for (Parking parking : activeParkings) {
          serviceListAdapter.addOrUpdateParking(parking);
        }
      }
    }
  }

  /**
   * Fetches one parking's status by id. A failed request returns null, and the list is left as it
   * was.
   */
  private class StatusParkingTask extends AsyncTask<String, Void, Parking> {
    private final BorderlessProgressButton progressButton;

    public StatusParkingTask(@Nullable BorderlessProgressButton progressButton) {
      this.progressButton = progressButton;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (progressButton != null) {
        progressButton.showProgress(true);
      }
    }

    @Override
    protected Parking doInBackground(String... parkingIds) {
      Parking resultParking = null;
      String parkingId = parkingIds[0];
      try {
        resultParking = parkingFacade.checkParkingStatus(parkingId);
      } catch (RequestExecutorException e) {
        // Unable to fetch parking, don't perform any action towards status
      }
      return resultParking;
    }

    @Override
    protected void onPostExecute(Parking parking) {
      if (progressButton != null) {
        progressButton.showProgress(false);
      }

      if (parking != null) {
        serviceListAdapter.addOrUpdateParking(parking);
      }
    }

    @Override
    protected void onCancelled(Parking parking) {
      super.onCancelled(parking);
      if (progressButton != null) {
        progressButton.showProgress(false);
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      if (progressButton != null) {
        progressButton.showProgress(false);
      }
    }
  }

  /**
   * Starts an expiry notification for each fetched payment option, using the context field.
   */
  private void createOrUpdateCreditCardNotifications(List<PaymentOption> paymentOptions) {
    final ParkoNotificationManager manager = new ParkoNotificationManager(context);
    for (PaymentOption paymentOption : paymentOptions) {
      manager.startCreditCardExpiryNotification(paymentOption);
    }
  }
}
