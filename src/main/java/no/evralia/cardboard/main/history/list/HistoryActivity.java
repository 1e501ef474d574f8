/*
 * Shows a provider's order history as a paged list with pull-to-refresh, and a spinner to switch
 * provider when more than one is stored. onCreate wires the views and fills the list from the
 * facade's first-page cache when there is one. It then starts a first-page load, and later pages
 * load when the list is scrolled to its end. Only one HistoryTask is held at a time: starting a
 * new task cancels the previous one, and so does onPause. Each task fetches through HistoryFacade
 * in the background, then on the main thread hands rows to HistoryListAdapter, updates the loading
 * row, empty view and progress indicator, and loads another page if the end is still in view.
 */
package no.evralia.cardboard.main.history.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.history.OrderHistoryItem;
import no.evralia.cardboard.main.history.ProviderInfo;
import no.evralia.cardboard.main.history.SpinnerAdapter;
import no.evralia.cardboard.main.history.comm.HistoryFacade;
import no.evralia.cardboard.main.history.details.HistoryDetailsActivity;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.SwipeRefreshColorScheme;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.error.ErrorHandler;

public class HistoryActivity extends AppCompatActivity implements HistoryListListener, AdapterView.OnItemSelectedListener {
    private static final int FIRST_IN_LIST = 0;
    private Toolbar toolbar;
    private Spinner providerSpinner;
    private ViewGroup emptyListLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeView;

    /**
     * The provider whose history is shown. Each task reads its id on the background thread when it
     * runs, and the adapter gets the same object for row clicks.
     */
    private ProviderInfo providerInfo;
    private LinearLayoutManager layoutManager;
    /**
     * The last task started. It is used only to cancel that task and to tell from its status
     * whether a load is pending or running.
     */
    private HistoryTask historyTask;
    private ErrorHandler errorHandler;
    private HistoryListAdapter historyAdapter;
    private HistoryFacade historyFacade;

    /**
     * Built from the stored providers. It feeds both the spinner entries and the decision to show
     * the spinner.
     */
    private ArrayList<ProviderInfo> providersArray;
    private SpinnerAdapter spinnerAdapter;

    public HistoryActivity() {
    }

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, HistoryActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        bindViews();
        configureToolbar();
        // This must come before configureRecyclerView, which hands providerInfo to the adapter,
        // and before the first fetch, which reads providerInfo's id.
        selectFirstProvider();
        populateLocalProvidersList();
        setSpinnerVisibility();
        createAdapter();
        setSpinnerListener();
        errorHandler = new ErrorHandler(this);
        historyFacade = new HistoryFacade(this);
        configureRecyclerView();
        configureSwipeToRefresh();

        // Cached rows appear at once. The empty view is only updated here when the cache filled
        // the list; otherwise it waits for the first task to finish.
        loadCacheIfAvailable();
        if (!historyAdapter.isEmpty()) {
            updateEmptyListLayoutVisibility();
        }

        // Passing false lets FirstPageTask merge the fresh page into the cached rows instead of
        // replacing them.
        fetchHistoryFirstPage(false);
        FbAnalytics.logShowOrderHistory(this);
    }

    private void selectFirstProvider() {
        ClientServicesStore clientServicesStore = new ClientServicesStore(this);
        ProviderInfoService providerInfoService = clientServicesStore.getProviderService();
        // The initial provider is the first stored one, and populateLocalProvidersList copies the
        // same providers in the same order for the spinner.
        setInitialProvider(providerInfoService.providers.get(FIRST_IN_LIST));
    }

    private void setInitialProvider(ProviderInfo currentProvider) {
        providerInfo = currentProvider;
    }

    private void populateLocalProvidersList() {
        ClientServicesStore clientServicesStore = new ClientServicesStore(this);
        ProviderInfoService providerInfoService = clientServicesStore.getProviderService();
        providersArray = new ArrayList<>();
        // Without a provider service the list stays empty but not null, so the spinner code still
        // gets a list. Zero providers leaves the spinner visible, because only a count of exactly
        // one hides it.
        if (null != providerInfoService) {
            for (ProviderInfo providerInfo : providerInfoService.providers) {
                providersArray.add(providerInfo);
            }
        }
    }

    private void setSpinnerVisibility() {
        boolean isOnlyOneProviderInList = providersArray.size() == 1;
        if (isOnlyOneProviderInList) {
            providerSpinner.setVisibility(View.GONE);
        } else {
            providerSpinner.setVisibility(View.VISIBLE);
        }
    }

    private void createAdapter() {
        spinnerAdapter = new SpinnerAdapter(providerSpinner, providersArray, this);
        providerSpinner.setAdapter(spinnerAdapter);
        // The drop-down spans the full display width and opens one spinner height below the
        // spinner, using R.dimen.spinner_height in pixels, truncated to an int.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        providerSpinner.setDropDownWidth(width);
        providerSpinner.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.spinner_height));
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        providerSpinner = (Spinner) findViewById(R.id.providers_spinner);
        emptyListLayout = (ViewGroup) findViewById(R.id.history_list_empty_root);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.history_swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.history_recyclerview);
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), getString(R.string.order_history_title), true);
    }

    private void setSpinnerListener() {
        providerSpinner.setOnItemSelectedListener(this);
    }

    private void configureRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        historyAdapter = new HistoryListAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.setProviderInfo(providerInfo);

        // This runs on every scroll step. The currentlyLoading check stops a steady scroll at the
        // bottom from starting a new task, which would cancel the one in flight.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrolledToBottom() && !currentlyLoading()) {
                    fetchHistoryNextPage();
                }
            }
        });
    }


    /**
     * True once the attached rows reach the last adapter position. Example: first visible 10, 5
     * attached rows and 15 in total gives 15 >= 15. The loading row counts toward both numbers.
     * With no rows the first position is -1, so -1 >= 0 is false.
     */
    private boolean scrolledToBottom() {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        int lastVisiblePosition = firstVisibleItemPosition + visibleItemCount;

        return lastVisiblePosition >= totalItemCount;
    }

    private boolean currentlyLoading() {
        return historyTaskPending() || historyTaskRunning();
    }

    private boolean historyTaskPending() {
        return historyTask != null && historyTask.getStatus() == AsyncTask.Status.PENDING;
    }

    private boolean historyTaskRunning() {
        return historyTask != null && historyTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onHistoryItemClicked(ProviderInfo providerInfo, OrderHistoryItem historyItem) {
        Intent intent = HistoryDetailsActivity.createLaunchIntent(this, historyItem, providerInfo);
        startActivity(intent);
    }

    /**
     * A pull clears the cache and reloads with manuallyTriggered true. The new page then replaces
     * every row, including later pages that were appended.
     */
    private void configureSwipeToRefresh() {
        swipeView.setColorSchemeResources(SwipeRefreshColorScheme.create());
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                historyFacade.clearCache();
                fetchHistoryFirstPage(true);
            }
        });
    }

    /**
     * Only the first page is restored from the cache. The loading row follows whatever the facade
     * reports about more pages.
     */
    private void loadCacheIfAvailable() {
        if (historyFacade.hasCachedItems()) {
            historyAdapter.setHistoryItems(historyFacade.getFirstPageCache());
            updateLoadingItemVisibility();
        }
    }

    private void updateLoadingItemVisibility() {
        historyAdapter.setLoadingItemVisible(historyFacade.hasMorePages());
    }

    private void fetchHistoryFirstPage(boolean manuallyTriggered) {
        executeFirstPageTask(manuallyTriggered);
    }

    private void fetchHistoryNextPage() {
        if (prepareFetchHistoryPage()) {
            executeNextPageTask();
        }
    }

    /**
     * Returns false when the facade has no more pages. No task will finish in that case, so the
     * empty view and progress indicator are settled here. The indicator is only shown for an empty
     * list.
     */
    private boolean prepareFetchHistoryPage() {
        if (!historyFacade.hasMorePages()) {
            updateEmptyListLayoutVisibility();
            hideProgress();
            return false;
        }
        if (historyAdapter.isEmpty()) {
            showProgress();
        }
        return true;
    }

    private void executeFirstPageTask(boolean manuallyTriggered) {
        // Cancelling first means a pull or a provider switch throws away a next-page load in
        // flight. A cancelled AsyncTask reports through onCancelled instead of onPostExecute, so
        // its rows never reach the adapter.
        cancelHistoryTask();
        historyTask = new FirstPageTask(manuallyTriggered);
        historyTask.execute();
    }

    private void executeNextPageTask() {
        cancelHistoryTask();
        historyTask = new NextPageTask();
        historyTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops a task from touching views while paused, and hideProgress clears the
        // indicator that task would have cleared in onPostExecute.
        cancelHistoryTask();
        hideProgress();
    }

    private void cancelHistoryTask() {
        if (historyTask != null) {
            historyTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.order_history_title));
    }

    private void showProgress() {
        // This is posted to the view's queue rather than called directly. Posts run in order, so a
        // show followed by a hide leaves the indicator off.
        swipeView.post(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
            }
        });
    }

    private void hideProgress() {
        swipeView.post(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(false);
            }
        });
    }

    private void updateEmptyListLayoutVisibility() {
        emptyListLayout.setVisibility(historyAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A provider switch drops the cache and the visible rows, then loads that provider's first
        // page as a full replacement. The spinner's initial report of the shown provider is no
        // switch, so the cached rows and the merging fetch from onCreate stay.
        if (spinnerAdapter.getItem(position).id.equals(providerInfo.id)) {
            return;
        }
        providerInfo = spinnerAdapter.getItem(position);
        historyFacade.clearCache();
        historyAdapter.setProviderInfo(providerInfo);
        clearHistoryAdapter();
        fetchHistoryFirstPage(true);
    }

    /**
     * With no rows the loading row goes too, because shouldShowLoadingItem needs a non-empty list.
     */
    private void clearHistoryAdapter() {
        historyAdapter.historyItems.clear();
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Base for one page load. Subclasses supply the facade call and how the rows enter the
     * adapter; error reporting and view updates are shared here.
     */
    private abstract class HistoryTask extends AsyncTask<Void, Void, List<OrderHistoryItem>> {

        /**
         * Only RequestExecutorException is caught. When it is set, onPostExecute reports it and
         * skips the rows; other exceptions propagate from doInBackground.
         */
        private Exception caught;

        @Override
        protected List<OrderHistoryItem> doInBackground(Void... params) {
            try {
                return loadHistoryItems();
            } catch (RequestExecutorException e) {
                caught = e;
                return null;
            }
        }

        protected abstract List<OrderHistoryItem> loadHistoryItems() throws RequestExecutorException;


        @Override
        protected void onPostExecute(List<OrderHistoryItem> historyItems) {
            super.onPostExecute(historyItems);
            if (caught != null) {
                errorHandler.handleError(caught);
            } else if (historyItems != null) {
                handleHistoryItems(historyItems);
            }

            // These run after a failure too, so a failed load still clears the indicator and
            // updates the empty view.
            updateLoadingItemVisibility();
            updateEmptyListLayoutVisibility();
            hideProgress();
            // This keeps loading pages while the end of the list stays on screen, until the screen
            // fills or the facade has no more pages. It calls fetchHistoryNextPage directly,
            // without the currentlyLoading check the scroll listener uses.
            if (scrolledToBottom()) {
                fetchHistoryNextPage();
            }
        }

        protected abstract void handleHistoryItems(List<OrderHistoryItem> historyItems);
    }

    private class FirstPageTask extends HistoryTask {
        /**
         * True for a pull or a provider switch; false for the load started in onCreate.
         */
        private final boolean manuallyTriggered;

        public FirstPageTask(boolean manuallyTriggered) {
            this.manuallyTriggered = manuallyTriggered;
        }

        @Override
        protected List<OrderHistoryItem> loadHistoryItems() throws RequestExecutorException {
            return historyFacade.loadFirstPage(providerInfo.id);
        }

        @Override
        protected void handleHistoryItems(List<OrderHistoryItem> historyItems) {
            // A manual load or an empty list is replaced wholesale; otherwise the page is merged.
            // If the first row was fully visible before the merge, the list scrolls back to the
            // top so rows inserted at index 0 can be seen. Example: cached [B, C] with fetched [A,
            // B, C] becomes [A, B, C], with A shown.
            if ((manuallyTriggered || historyAdapter.isEmpty())) {
                historyAdapter.setHistoryItems(historyItems);
            } else {
                boolean wasTop = scrolledToTop();
                historyAdapter.replaceHistoryItems(historyItems);
                if (wasTop) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }

    }

    private class NextPageTask extends HistoryTask {
        @Override
        protected List<OrderHistoryItem> loadHistoryItems() throws RequestExecutorException {
            return historyFacade.loadNextPage(providerInfo.id);
        }

        @Override
        protected void handleHistoryItems(List<OrderHistoryItem> historyItems) {
            // Only rows not already in the list are appended, so an overlapping page adds nothing
            // twice.
            historyAdapter.addHistoryItems(historyItems);
        }
    }

    /**
     * With no rows this returns -1, so an empty list does not count as being at the top.
     */
    private boolean scrolledToTop() {
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    /**
     * Only the toolbar's home item is handled, and it finishes the activity; every other item is
     * returned to the framework as unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = false;
        }
        return retValue;
    }
}
