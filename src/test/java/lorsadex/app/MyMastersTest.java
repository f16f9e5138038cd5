/*
 * Robolectric tests of the two masters list screens, MyMasters and MyMastersOld, against
 * TestBackend. Each test signs in a new user with storage permission granted and puts masters in
 * chosen states into that user's store account. It then opens a screen and checks the rows, the
 * dialog, downloads, erasing, previews and the refresh timers. The screens show the cached list
 * first and the backend's list after it. Tests hold the Store class lock to catch a screen between
 * those two steps. Downloads are read from Robolectric's DownloadManager shadow, and permission
 * answers are passed to onRequestPermissionsResult with request code 3.
 */
package lorsadex.app;

import static lorsadex.app.TestBackend.account;
import static lorsadex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.handlers.OldMastersRefreshTimerTask;
import backend.Store;

/** Issue 8: My masters (MyMasters) and the older MyMastersOld against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyMastersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend.User user;

    @Before
    public void signIn() {
        user = TestBackend.newUser();
        TestBackend.signIn(app, user);
        // Granted for every test; the tests that need the prompt deny it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A master of user on the stand-in in that state and format; a private one has its mastered file. */
    private Store.Master master(String status, String format) throws Exception {
        // newMaster returns the master's JSON, whose ID keys the store entry that is changed here.
        // The name carries the status, for example "Song private.wav", which the download paths
        // below match.
        Store.Master m = account(user).masters.get(TestBackend.newMaster(user, "Song " + status + ".wav").optString("ID"));
        m.status = status;
        m.json.put("format", format);
        if (status.equals("private")) {
            // A private master gets a mastered path under its dir with the format as extension,
            // for example <dir>/mastered.mp3.
            m.json.put("files", new JSONObject().put("mastered", m.dir + "/mastered." + format));
        }
        return m;
    }

    private MyMasters open() {
        MyMasters a = Robolectric.buildActivity(MyMasters.class).setup().get();
        // Waits until the dialog exists, is closed again and hasMasterData is set, so the list
        // holds the backend's answer.
        waitFor(() -> a.progressDialog != null && !a.progressDialog.isShowing() && a.hasMasterData);
        return a;
    }

    /** Taps a row and then the dialog button with that id. */
    private static void tap(MyMasters a, int row, int button) {
        // Clicks the row at that position with the row as its id and no view.
        a.listView.performItemClick(null, row, row);
        // A tap must open the dialog before its button is clicked.
        assertTrue(a.downloadDialog.isShowing());
        a.downloadDialog.findViewById(button).performClick();
    }

    /** The one download enqueued. */
    private static ShadowDownloadManager.ShadowRequest download(Context c) {
        ShadowDownloadManager d = shadowOf((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE));
        // A second queued request fails here, so a test that calls this can only have enqueued one
        // download.
        assertEquals(1, d.getRequestCount());
        return shadowOf(d.getRequest(0));
    }

    @Test
    public void listsTheCachedMastersFirstThenTheStandIns() throws Exception {
        master("pending", "m4a");
        open().finish(); // caches the list
        // Added after the list was cached, so only the backend knows this master.
        master("error", "mp3");
        MyMasters a;
        synchronized (Store.class) { // the stand-in answers once the cached list is shown
            a = Robolectric.buildActivity(MyMasters.class).setup().get();
            // While the lock is held, only the cached master is shown.
            assertEquals(1, a.adapter.getCount());
        }
        waitFor(() -> a.adapter.getCount() == 2);
        // The error master comes second, and its action text is the error string.
        assertEquals(a.getString(R.string.error), a.adapter.getItem(1).action);
        assertEquals(View.GONE, a.emptyView.getVisibility());
    }

    @Test
    public void showsTheEmptyTextWithoutMasters() throws Exception {
        MyMasters a = Robolectric.buildActivity(MyMasters.class).setup().get();
        waitFor(() -> a.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, a.adapter.getCount());

        // An empty master_data object, as a server may send and the screens cache, lists nothing
        app.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().putString("master_data", "{}").commit();
        // Both screens take the {} data as no masters, without failing.
        assertEquals(0, Robolectric.buildActivity(MyMasters.class).setup().get().adapter.getCount());
        assertEquals(0, Robolectric.buildActivity(MyMastersOld.class).setup().get().displayList.size());

        // a track missing a field ends the list there
        master("pending", "m4a");
        master("pending", "mp3").json.remove("files");
        MyMastersOld old = Robolectric.buildActivity(MyMastersOld.class).setup().get();
        // Only the master before the one without files gets a row.
        waitFor(() -> old.listView.getAdapter() != null && old.listView.getAdapter().getCount() == 1);
    }

    @Test
    public void rowsAndTheDialogShowEachMastersOwnState() throws Exception {
        Store.Master failed = master("error", "mp3");
        failed.error = "The file could not be read.";
        master("mastering", "wav");
        // A private master, so it has a mastered file, then marked publish.
        master("private", "m4a").status = "publish";
        MyMasters a = open();
        // a row reused for another master shows only that master's mark
        View row = a.adapter.getView(0, null, a.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.errorImage).getVisibility());
        a.adapter.getView(1, row, a.listView);
        assertEquals(View.GONE, row.findViewById(R.id.errorImage).getVisibility());
        // The mastering master shows the format background, and the published one hides loading
        // and shows the format.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivFormatBackground).getVisibility());
        a.adapter.getView(2, row, a.listView);
        assertEquals(View.GONE, row.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.format).getVisibility());
        // after an error master, a published one gets the dialog's own title and message back
        a.listView.performItemClick(null, 0, 0);
        a.listView.performItemClick(null, 2, 2);
        assertEquals(a.getString(R.string.your_master), ((TextView) a.downloadDialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(a.getString(R.string.master_options), ((TextView) a.downloadDialog.findViewById(R.id.tvMessage)).getText().toString());
        // After the error master's dialog, the published one gets the download button back.
        assertEquals(View.VISIBLE, a.downloadDialog.findViewById(R.id.bDownload).getVisibility());

        master("mastering", "wav"); // the first one is done by the old screen's list call
        MyMastersOld b = Robolectric.buildActivity(MyMastersOld.class).setup().get();
        // Four rows: the three masters above and the new mastering one.
        waitFor(() -> b.listView.getAdapter() != null && b.listView.getAdapter().getCount() == 4);
        View old = b.listView.getAdapter().getView(0, null, b.listView);
        // On the old screen, row 0's view is reused for rows 3 and 2 as well.
        b.listView.getAdapter().getView(3, old, b.listView);
        assertEquals(View.GONE, old.findViewById(R.id.errorImage).getVisibility());
        b.listView.getAdapter().getView(2, old, b.listView);
        assertEquals(View.GONE, old.findViewById(R.id.loading).getVisibility());
        b.listView.performItemClick(null, 0, 0);
        b.listView.performItemClick(null, 2, 2);
        assertEquals(b.getString(R.string.your_master), ((TextView) b.downloadDialog.findViewById(R.id.tvTitle)).getText().toString());
        // The old screen's edit button reads edit for the published master.
        assertEquals(b.getString(R.string.edit), ((TextView) b.downloadDialog.findViewById(R.id.bEdit)).getText().toString());
    }

    /** A timer task that does nothing, to see whether a timer still takes tasks. */
    private static final class Nothing extends TimerTask {
        @Override
        public void run() {
        }
    }

    @Test
    public void aFailedFetchClosesTheDialogAndLeavingTheScreensStopsTheirRefresh() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // An expired bearer with nothing cached: the refusal must close the processing dialog and
        // show a toast.
        prefs.edit().putString("bearer", "expired").commit();
        MyMastersOld refused = Robolectric.buildActivity(MyMastersOld.class).setup().get(); // nothing cached: the dialog shows
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.something_went_wrong)));
        assertFalse(refused.processingDialog.isShowing());

        // The user's own bearer is put back so the next screen can fetch.
        prefs.edit().putString("bearer", user.bearer).commit();
        master("mastering", "wav");
        ActivityController<MyMasters> masters = Robolectric.buildActivity(MyMasters.class).setup();
        // Waits until the screen has counted the one mastering master and closed its dialog.
        waitFor(() -> masters.get().masteringCount == 1 && !masters.get().progressDialog.isShowing());
        masters.destroy();
        // Timer.schedule throws IllegalStateException for a new task only after the timer was
        // cancelled or its thread ended, so this proves that destroy stopped the refresh timer.
        assertThrows(IllegalStateException.class, () -> masters.get().timer.schedule(new Nothing(), 1));
        ActivityController<MyMastersOld> old = Robolectric.buildActivity(MyMastersOld.class).setup();
        old.destroy();
        assertThrows(IllegalStateException.class, () -> old.get().timer.schedule(new Nothing(), 1));
    }

    @Test
    public void refreshesWhileMasteringUntilPrivate() throws Exception {
        master("mastering", "wav");
        MyMasters a = open();
        // The action reads the mastering string until a later fetch reports private, and then it
        // reads download.
        assertEquals(a.getString(R.string.mastering_lowercase), a.adapter.getItem(0).action);
        waitFor(() -> "private".equals(a.adapter.getItem(0).status));
        assertEquals(a.getString(R.string.download), a.adapter.getItem(0).action);
    }

    @Test
    public void downloadEnqueuesTheMasteredFileAsWavForHd() throws Exception {
        Store.Master m = master("private", "hd");
        MyMasters a = open();
        tap(a, 0, R.id.bDownload);
        ShadowDownloadManager.ShadowRequest s = download(a);
        // The URI is app_url plus the mastered path and keeps the .hd extension, while the saved
        // file ends in .wav after the song name and an underscore.
        assertEquals(a.getString(R.string.app_url) + m.dir + "/mastered.hd", s.getUri().toString());
        assertTrue(s.getDestination().toString().matches(".*/Song private_[^/]*\\.wav"));
        // Starting the download closes the dialog.
        assertFalse(a.downloadDialog.isShowing());
    }

    @Test
    public void downloadAsksForThePermissionAndHonoursTheAnswer() throws Exception {
        Store.Master m = master("private", "mp3");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyMasters a = open();
        tap(a, 0, R.id.bDownload);
        // The screen asks with request code 3, and the answers below are passed back with that
        // code.
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied answer only shows need_permissions; the check after the granted answer finds
        // exactly one request, so the denied answer queued none.
        a.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.need_permissions), ShadowToast.getTextOfLatestToast());
        a.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager.ShadowRequest s = download(a);
        assertEquals(a.getString(R.string.app_url) + m.dir + "/mastered.mp3", s.getUri().toString());
        assertTrue(s.getDestination().toString().matches(".*/Song private_[^/]*\\.mp3"));
    }

    private static void assertOpensPreviewOf(Activity a, Store.Master m) throws Exception {
        // The master extra holds the master's JSON as a string; its ID must match and the list
        // screen must be finishing.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Preview.class.getName(), next.getComponent().getClassName());
        assertEquals(m.id, new JSONObject(next.getStringExtra("master")).getString("ID"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void previewAPendingOneAndRetryAFailedOne() throws Exception {
        Store.Master pending = master("pending", "m4a");
        Store.Master failed = master("error", "mp3");
        failed.error = "The file could not be read.";
        MyMasters a = open();
        // Back only closes the dialog.
        tap(a, 0, R.id.bBack);
        assertFalse(a.downloadDialog.isShowing());
        tap(a, 0, R.id.bEdit);
        assertOpensPreviewOf(a, pending);

        MyMasters b = open();
        // The failed master's dialog shows its error text, and its edit button reads retry.
        b.listView.performItemClick(null, 1, 1);
        assertEquals(failed.error, ((TextView) b.downloadDialog.findViewById(R.id.tvMessage)).getText().toString());
        TextView retry = b.downloadDialog.findViewById(R.id.bEdit);
        assertEquals(b.getString(R.string.retry), retry.getText().toString());
        retry.performClick();
        assertOpensPreviewOf(b, failed);
    }

    @Test
    public void eraseRemovesTheMasterOrShowsTheBackendsMessage() throws Exception {
        Store.Master kept = master("pending", "m4a");
        Store.Master erased = master("private", "m4a");
        MyMasters a = open();
        // Row 1 is the private master; after the erase only the pending one is left.
        tap(a, 1, R.id.bErase);
        waitFor(() -> a.adapter.getCount() == 1);
        assertEquals(kept.json.optString("name"), a.adapter.getItem(0).name);
        assertFalse(account(user).masters.containsKey(erased.id));

        // Once the master is gone from the backend the erase fails: the backend's message is shown
        // and the row stays.
        account(user).masters.remove(kept.id);
        tap(a, 0, R.id.bErase);
        waitFor(() -> ShadowToast.showedToast("This master could not be found."));
        assertEquals(1, a.adapter.getCount());
    }

    @Test
    public void oldScreenListsDownloadsAndErases() throws Exception {
        Store.Master kept = master("pending", "m4a");
        Store.Master done = master("private", "wav");
        // Denied, so the download waits for the permission answer.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyMastersOld a = Robolectric.buildActivity(MyMastersOld.class).setup().get();
        waitFor(() -> a.listView.getAdapter() != null && a.listView.getAdapter().getCount() == 2);
        ListView list = a.listView;

        list.performItemClick(null, 1, 1);
        a.downloadDialog.findViewById(R.id.bDownload).performClick();
        a.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager.ShadowRequest s = download(a);
        assertEquals(a.getString(R.string.app_url) + done.dir + "/mastered.wav", s.getUri().toString());
        assertTrue(s.getDestination().toString().matches(".*/Song private_[^/]*\\.wav"));

        // Row 1 is clicked again because the download closed the dialog.
        list.performItemClick(null, 1, 1);
        a.downloadDialog.findViewById(R.id.bErase).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(kept.json.optString("name"), a.displayList.get(0).get("name"));
        assertFalse(account(user).masters.containsKey(done.id));
    }

    @Test
    public void oldScreenShowsEmptyRefreshesCachesTellsAFailedEraseAndPreviews() throws Exception {
        MyMastersOld empty = Robolectric.buildActivity(MyMastersOld.class).setup().get();
        waitFor(() -> empty.emptyView.getVisibility() == View.VISIBLE);
        Store.Master pending = master("pending", "m4a");
        Store.Master mastering = master("mastering", "wav");
        MyMastersOld a = Robolectric.buildActivity(MyMastersOld.class).setup().get();
        waitFor(() -> a.listView.getAdapter() != null);
        // While mastering, the row's download text is the mastering string.
        assertEquals(a.getString(R.string.mastering_lowercase), a.displayList.get(1).get("download"));
        a.timer.cancel(); // runs the refresh it scheduled in 15 s at once instead
        synchronized (Store.class) { // the rows stay shown while the refresh waits for the stand-in
            // A refresh run while the lock is held keeps both rows shown until the backend can
            // answer.
            new OldMastersRefreshTimerTask(a.new FetchMasterTask()).run();
            assertEquals(2, a.listView.getAdapter().getCount());
        }
        waitFor(() -> "private".equals(a.displayList.get(1).get("post_status")));
        assertEquals(a.getString(R.string.download), a.displayList.get(1).get("download"));

        MyMastersOld b;
        synchronized (Store.class) { // the stand-in answers once the cached list is shown
            // The newer screen's cached list already has the master as private.
            b = Robolectric.buildActivity(MyMastersOld.class).setup().get();
            assertEquals("private", b.displayList.get(1).get("post_status"));
        }
        b.finish();

        a.listView.performItemClick(null, 1, 1);
        a.downloadDialog.findViewById(R.id.bBack).performClick();
        assertFalse(a.downloadDialog.isShowing());
        // Removing the master from the backend makes its erase fail, so both rows stay.
        account(user).masters.remove(mastering.id);
        a.listView.performItemClick(null, 1, 1);
        a.downloadDialog.findViewById(R.id.bErase).performClick();
        waitFor(() -> ShadowToast.showedToast("This master could not be found."));
        assertEquals(2, a.listView.getAdapter().getCount());
        // Edit on the pending row opens its preview.
        a.listView.performItemClick(null, 0, 0);
        a.downloadDialog.findViewById(R.id.bEdit).performClick();
        assertOpensPreviewOf(a, pending);
    }
}
