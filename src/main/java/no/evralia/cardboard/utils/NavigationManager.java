/*
 * Finds which of a fixed set of navigation apps are installed and launches one toward a
 * latitude/longitude pair. A static initializer registers each supported app as a
 * NavigationSoftware that builds its own launch Intent. locateNavigationSoftware probes the
 * PackageManager once, copies each resolvable app's label and icon onto it and fills the shared
 * available list. isNavigationEnabled must run before startNavigation, since only it triggers the
 * probe. startNavigation then launches directly when one app is found, or shows a picker dialog
 * built on SoftwareListAdapter when several are.
 */
package no.evralia.cardboard.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;

public class NavigationManager {
    /**
     * Registration order here becomes the order shown in the picker, because available entries are
     * copied over in this order.
     */
    private static final List<NavigationSoftware> sSupportedSoftware = new ArrayList<>();
    /**
     * Filled once by locateNavigationSoftware and empty until that has run; while it is empty,
     * startNavigation shows the error toast.
     */
    private static final List<NavigationSoftware> sAvailableSoftware = new ArrayList<>();

    static {
        // Builds a view intent with a "google.navigation:q=lat,lng" URI restricted to one package,
        // so resolution fails when that package is absent instead of falling back to another
        // handler.
        sSupportedSoftware.add(new NavigationSoftware() {
            @Override
            public Intent intent(double latitude, double longitude) {
                String arguments = "q=" + latitude + "," + longitude;
                Uri intentUri = Uri.parse("google.navigation:" + arguments);
                Intent res = new Intent(Intent.ACTION_VIEW, intentUri);
                res.setPackage("com.google.android.apps.maps");
                return res;
            }
        });

        sSupportedSoftware.add(new NavigationSoftware() {
            @Override
            public Intent intent(double latitude, double longitude) {
                // Uses a custom action with the coordinates as double extras; it resolves only if
                // an installed activity declares that action.
                Intent res = new Intent("android.intent.action.navigon.START_PUBLIC");
                res.putExtra("free_text_latitude", latitude);
                res.putExtra("free_text_longitude", longitude);
                return res;
            }
        });

    }

    /**
     * Set after the first probe even when nothing was found, so an app installed later is not
     * picked up until the process restarts.
     */
    private static boolean sInitialized = false;

    private static void locateNavigationSoftware(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (NavigationSoftware nav : sSupportedSoftware) {
            // The coordinates are dummies: only whether an activity resolves matters here, and the
            // real values are supplied at launch time.
            ActivityInfo activityInfo = nav.intent(0, 0).resolveActivityInfo(packageManager, 0);
            if (activityInfo != null) {
                Drawable icon = activityInfo.loadIcon(packageManager);
                nav.setIcon(icon);
                CharSequence label = activityInfo.loadLabel(packageManager);
                nav.setName(label.toString());
                sAvailableSoftware.add(nav);
            }
        }
        sInitialized = true;
    }

    public static boolean isNavigationEnabled(Context context) {
        // Lazy one-time probe; it needs a Context, so it cannot run in the static initializer.
        if (!sInitialized) {
            locateNavigationSoftware(context);
        }
        return !sAvailableSoftware.isEmpty();
    }

    public static void startNavigation(Context context, double latitude, double longitude) {
        // Example: with one installed app it launches straight away, with two the chooser opens,
        // and with zero (or with no prior isNavigationEnabled call) the generic error toast
        // appears.
        if (sAvailableSoftware.size() == 1) {
            NavigationSoftware navi = sAvailableSoftware.get(0);
            context.startActivity(navi.intent(latitude, longitude));
            FbAnalytics.logDoNavigateToFacility(context);
        } else if (sAvailableSoftware.size() > 1) {
            showSoftwarePicker(context, latitude, longitude);
        } else {
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
        }
    }

    private static void showSoftwarePicker(final Context context, final double latitude, final double longitude) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Backed by the shared available list, so picker position i maps to the same entry in that
        // list.
        final SoftwareListAdapter listAdapter = new SoftwareListAdapter(context, 0, sAvailableSoftware);
        builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Analytics is logged only after an app is chosen; dismissing the dialog launches
                // nothing.
                NavigationSoftware selected = listAdapter.getItem(i);
                context.startActivity(selected.intent(latitude, longitude));
                FbAnalytics.logDoNavigateToFacility(context);
            }
        });

        builder.setTitle(R.string.navigation_select_application);
        builder.create().show();
    }


//    ****************************************************************************************** //
//    *************************************** Inner classes ************************************ //
//    ****************************************************************************************** //

    private static class SoftwareListAdapter extends ArrayAdapter<NavigationSoftware> {

        public SoftwareListAdapter(Context context, int resource, List<NavigationSoftware> objects) {
            super(context, resource, objects);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise; either way the icon and label are rebound for this position.
            View ret = convertView;
            if (ret == null) {
                ret = createView();
            }
            NavigationSoftware software = getItem(position);
            ImageView imageView = (ImageView) ret.findViewById(R.id.softwareListItemIcon);
            // The private fields are readable here because the adapter is nested in the same
            // top-level class.
            imageView.setImageDrawable(software.mIcon);
            TextView textView = (TextView) ret.findViewById(R.id.softwareListItemText);
            textView.setText(software.mName);
            return ret;
        }

        private View createView() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.software_list_item, null);
        }
    }

    /**
     * Name and icon start null and are set only for apps that resolved during the probe.
     */
    public static abstract class NavigationSoftware {
        private String mName;
        private Drawable mIcon;

        public void setName(String mName) {
            this.mName = mName;
        }

        public void setIcon(Drawable mIcon) {
            this.mIcon = mIcon;
        }

        public abstract Intent intent(double latitude, double longitude);
    }
}
