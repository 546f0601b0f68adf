/*
 * Runs runtime permission requests for an activity and reports one result per request. A caller
 * builds a PermissionRequest with forActivity or forFragment, adds permissions with optional
 * rationale texts and a callback, and calls request. The activity holds that request in a field
 * while it is open: it asks for all ungranted permissions at once. Then, for each item that still
 * qualifies, it shows a dialog that either asks for that one permission again or declines it. Once
 * no item is left to explain, it calls the callback. The callback reads the outcome with
 * countGranted, allGranted or containsAll.
 */
package sollemex.library.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Tells the first batch request apart from the single re-request made from a rationale dialog;
     * results with any other code are ignored here.
     */
    public static final int REQUESTCODE_PERM_FIRST = 701;
    public static final int REQUESTCODE_PERM_EXPLAN = 702;

    /**
     * Points at this activity once either onCreate overload has run, and stays null before that.
     */
    public Context context;
    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        this.context = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super hands a fragment's own results to that fragment. A result with no request of
        // requestPermission pending, as after the activity was re-created, is left there too.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest == null
                || (requestCode != REQUESTCODE_PERM_FIRST && requestCode != REQUESTCODE_PERM_EXPLAN)) {
            return;
        }
        // Results are merged before choosing the next step.
        permissionRequest.onPermissionResult(permissions, grantResults);
        // A fully granted first batch ends the request at once. A refusal in it, and every result
        // of a re-request, goes to the rationale loop, which ends the request itself when no item
        // is left.
        if (requestCode == REQUESTCODE_PERM_FIRST) {
            if (permissionRequest.allGranted()) {
                completeRequest();
            } else {
                showPermissionDialog();
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * The callback runs before the field is cleared, so a new requestPermission call made from
     * inside the callback throws the IllegalStateException.
     */
    private void completeRequest() {
        permissionRequest.finish();
        permissionRequest = null;
    }

    private void showPermissionDialog() {
        // Each dialog ends either with its item declined or with a re-request whose result returns
        // here. Declined and granted items are skipped, so the loop moves on to other items; a
        // denied re-request can bring the same item back.
        final PermissionRequest.PermissionItem item = permissionRequest.findRationaleItem();
        if (item != null) {
            AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
                    .setMessage(item.rationale)
                    .setInverseBackgroundForced(false)
                    .setNegativeButton("立即授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[] { item.name }, REQUESTCODE_PERM_EXPLAN);
                        }
                    })
                    .setPositiveButton("残忍拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining keeps the item ungranted but takes it out of
                            // findRationaleItem for the rest of this request.
                            item.declined = true;
                            showPermissionDialog();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The back key refuses the item as the refuse button does.
                            item.declined = true;
                            showPermissionDialog();
                        }
                    })
                    .create();
            // With outside touches ignored, only the two buttons or the back key close the dialog,
            // and each of them leads to a next step.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            completeRequest();
        }
    }

    /**
     * Only one request may be open per activity. Stored grants are first refreshed from the
     * system, so if all are already held the callback runs at once and no system dialog appears.
     */
    public void requestPermission(PermissionRequest permissionRequest) {
        if (this.permissionRequest != null) {
            throw new IllegalStateException("不能同时发起多次权限请求");
        }
        this.permissionRequest = permissionRequest;
        this.permissionRequest.refreshGrantedStatus();
        if (this.permissionRequest.allGranted()) {
            this.permissionRequest.finish();
            this.permissionRequest = null;
        } else {
            this.permissionRequest.requestUngranted();
        }
    }

    /**
     * Builder and state holder for one permission request. Its item list keeps the order of
     * addPermission calls, and that order decides which rationale is shown first.
     */
    public static class PermissionRequest {
        public interface PermissionCallback {
            void onRequestFinished(PermissionRequest permissionRequest);
        }

        /**
         * granted only ever turns from false to true, through refreshGrantedStatus or
         * onPermissionResult. declined is set only by the rationale dialog.
         */
        public static class PermissionItem {
            public final String name;
            public final String rationale;
            public boolean granted;
            public boolean declined;

            public PermissionItem(String name, String rationale) {
                this.name = name;
                this.rationale = rationale;
                this.granted = false;
                this.declined = false;
            }
        }

        protected BaseActivity activity;
        protected List<PermissionItem> permissions = new ArrayList<>(5);
        protected int resultCode;
        protected PermissionCallback callback;

        private PermissionRequest(BaseActivity activity) {
            this.activity = activity;
        }

        public static PermissionRequest forActivity(BaseActivity activity) {
            return new PermissionRequest(activity);
        }

        /**
         * Throws unless the fragment's current activity is a BaseActivity, including when
         * getActivity returns null because instanceof is false for null.
         */
        public static PermissionRequest forFragment(Fragment fragment) {
            FragmentActivity activity = fragment.getActivity();
            if (!(activity instanceof BaseActivity)) {
                throw new UnsupportedOperationException("requirePermissions call must be in the BaseActivity");
            }
            return new PermissionRequest((BaseActivity)activity);
        }

        public PermissionRequest addPermission(String permString, String permRationale) {
            this.permissions.add(new PermissionItem(permString, permRationale));
            return this;
        }

        public PermissionRequest setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public void request() {
            activity.requestPermission(this);
        }

        /**
         * Counts the queried names that match some item, so an empty query returns true. Example:
         * items for A and B, query (A, C) counts 1 of 2 and returns false.
         */
        public boolean containsAll(String... permissionArray) {
            int count = 0;
            for (String name : permissionArray) {
                for (PermissionItem permission : permissions) {
                    if (name.equals(permission.name)) {
                        ++count;
                        break;
                    }
                }
            }
            return count == permissionArray.length;
        }

        /**
         * Declined items still count as pending, since only granted is checked.
         */
        public int countPending() {
            int count = 0;
            for (PermissionItem permission : permissions) {
                if (!permission.granted) {
                    ++count;
                }
            }
            return count;
        }

        public int countGranted() {
            return permissions.size() - countPending();
        }

        public boolean allGranted() {
            return countPending() == 0;
        }

        /**
         * Asks the system only for items not yet marked granted and never clears a grant.
         */
        public void refreshGrantedStatus() {
            for (PermissionItem permission : permissions) {
                if (!permission.granted && ActivityCompat.checkSelfPermission(activity, permission.name) == PackageManager.PERMISSION_GRANTED) {
                    permission.granted = true;
                }
            }
        }

        /**
         * Returns the first item in list order that is ungranted, not declined, has a rationale,
         * and for which the system advises showing one. It returns null when none qualifies, and
         * the activity reads that as the end of the request.
         */
        public PermissionItem findRationaleItem() {
            for (PermissionItem permission : permissions) {
                if (!permission.granted && !permission.declined && permission.rationale != null &&
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.name)) {
                    return permission;
                }
            }
            return null;
        }

        /**
         * The array is sized by countPending and filled in list order with the same not-granted
         * test, so every slot is filled.
         */
        public void requestUngranted() {
            String[] permissionArray = new String[countPending()];
            int i = 0;
            for (PermissionItem permission : permissions) {
                if (!permission.granted) {
                    permissionArray[i] = permission.name;
                    i++;
                }
            }
            ActivityCompat.requestPermissions(activity, permissionArray, REQUESTCODE_PERM_FIRST);
        }

        /**
         * Expects grantResults to be at least as long as permissionArray. Only grants are applied,
         * and only to the first item with a matching name; a denial leaves items as they were.
         */
        public void onPermissionResult(String[] permissionArray, int[] grantResults) {
            for (int i = 0; i < permissionArray.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    for (PermissionItem permission : permissions) {
                        if (permission.name.equals(permissionArray[i])) {
                            permission.granted = true;
                            break;
                        }
                    }
                }
            }
        }

        /**
         * With no callback set, the request ends without reporting anything.
         */
        public void finish() {
            if (callback != null) {
                callback.onRequestFinished(this);
            }
        }
    }
}
