/*
 * Sets up and drives one test run. The constructor resets static app state that would otherwise
 * survive between tests, marks external storage as mounted, and starts a HostServer; stop finishes
 * every activity and then stops the server. login, invite, family and timeline call server methods
 * through AppHost.serverCall and read the server's maps directly. The UI helpers find Home's
 * FamilyFragment and read its list, grid, toasts and dialogs. A phone must be logged in before any
 * helper looks it up in server.usersByPhone, because the server only creates the user on login.
 */
package com.pd.jlm.family;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pd.jlm.AppHost;
import com.pd.jlm.D5HomeApplication;
import com.pd.jlm.ui.activity.HomeActivity;
import com.pd.jlm.ui.activity.LoadingActivity;
import com.pd.jlm.ui.fragment.FamilyFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/**
 * A run of the family jobs: the server stand-in, users logged in on it as the app logs in, and
 * the app started as a logged-in user, from LoadingActivity to Home's family tab.
 */
final class Run {

    /**
     * Phones in the "+86-" form that the server uses as keys in usersByPhone.
     */
    static final String A = "+86-13800000001";
    static final String B = "+86-13800000002";
    static final String C = "+86-13800000003";
    static final String D = "+86-13800000004";

    final HostServer server = new HostServer();

    Run() throws Exception {
        // These statics keep their values from one test to the next in the same process, so every
        // run clears them before the app starts.
        D5HomeApplication.PUSH_JSON = null;
        HomeActivity.USER_HEAD = "";
        HomeActivity.ACCOUNT_TYPE = 1;
        FamilyFragment.mFamilyMemberListAll.clear();
        // Storage is marked mounted so that app code checking the external storage state sees it
        // as available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        server.start();
    }

    void stop() {
        AppHost.finishAll();
        server.stop();
    }

    /** Logs a phone in (method 45, as auto-login sends it); the server creates the user. */
    JsonObject login(String phone) throws Exception {
        // The reply carries the user_id and author_code that the other helpers send back to the
        // server.
        JsonObject data = new JsonObject();
        data.addProperty("nns_user", phone);
        data.addProperty("nns_pwd", "");
        data.addProperty("nns_version", 1);
        return AppHost.serverCall(45, data);
    }

    /** The owner invites a phone (method 5); the server keeps the invitation and its push. */
    void invite(String owner, String phone) throws Exception {
        // The owner is logged in again only to read a current user_id and author_code for the
        // invite.
        JsonObject o = login(owner);
        JsonObject invite = new JsonObject();
        invite.addProperty("nns_user_id", o.get("user_id").getAsString());
        invite.addProperty("nns_author_code", o.get("author_code").getAsString());
        invite.addProperty("nns_phone", phone);
        assertTrue(ok(AppHost.serverCall(5, invite)));
    }

    /** The owner invites each member and each accepts (method 16). */
    void family(String owner, String... members) throws Exception {
        // Each member is first logged in so the server knows them, then invited, then answers the
        // invite for the owner with type "0" through method 16. Finally the pushes queued for that
        // member are taken off the server.
        for (String m : members) {
            login(m);
            invite(owner, m);
            JsonObject answer = new JsonObject();
            answer.addProperty("nns_phone", owner);
            answer.addProperty("nns_member_phone", m);
            answer.addProperty("nns_type", "0");
            // A fresh login supplies the member's author_code for the answer.
            answer.addProperty("nns_author_code", login(m).get("author_code").getAsString());
            assertTrue(ok(AppHost.serverCall(16, answer)));
            server.takePushes(m);
        }
    }

    /** A user's family timeline on the server, newest first. */
    List<JsonObject> timeline(String phone) throws Exception {
        // The list returned is the server's own field, so items a test adds to it are the ones the
        // app is served later. The phone's familyId must point at an existing family.
        JsonObject me = login(phone);
        JsonObject news = new JsonObject();
        news.addProperty("nns_user_id", me.get("user_id").getAsString());
        news.addProperty("nns_author_code", me.get("author_code").getAsString());
        AppHost.serverCall(8, news);
        return server.families.get(server.usersByPhone.get(phone).familyId).news;
    }

    /** A timeline item as the server keeps it. */
    static JsonObject item(String nickname, String type, int opcode, String content) {
        // Every item has user_id "1", an empty address and a fixed time; tests change single
        // fields where a row type needs them.
        JsonObject item = new JsonObject();
        item.addProperty("user_id", "1");
        item.addProperty("nickname", nickname);
        item.addProperty("user_head", "");
        item.addProperty("type", type);
        item.addProperty("opcode", opcode);
        item.addProperty("content", content);
        item.addProperty("address", "");
        item.addProperty("time", "2024-05-01 10:00:00");
        return item;
    }

    /** The rows of the family tab's timeline, as the list shows them. */
    static List<View> rows(HomeActivity home) {
        // The list's adapter is wrapped in a HeaderViewListAdapter, and unwrapping it keeps the
        // load-more footer out of the rows. Each getView call with a null view builds a fresh row.
        android.widget.ListView list = fragment(home).getView().findViewById(com.pd.jlm.R.id.load_more_small_image_list_view);
        ListAdapter a = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(a.getView(i, null, list));
        }
        return out;
    }

    /** The content texts of the timeline rows. */
    static List<String> contents(HomeActivity home) {
        List<String> out = new ArrayList<>();
        for (View row : rows(home)) {
            out.add(((TextView) row.findViewById(com.pd.jlm.R.id.tvContent)).getText().toString());
        }
        return out;
    }

    static boolean ok(JsonObject reply) {
        // A reply counts as a success only when its status is the string "111"; a reply without a
        // status throws.
        return "111".equals(reply.get("status").getAsString());
    }

    /** Starts the app logged in (AppHost.home) once the family tab has the members. */
    HomeActivity home(String phone) {
        // The until result is ignored, so a user without a family still gets Home after 3000 ms.
        // The extra 200 ms lets the first updates reach the tab.
        HomeActivity home = AppHost.home(phone);
        AppHost.until(() -> !FamilyFragment.mFamilyMemberListAll.isEmpty(), 3000);
        AppHost.run(200);
        return home;
    }

    static FamilyFragment fragment(HomeActivity home) {
        // Returns the first FamilyFragment among Home's fragments and throws AssertionError when
        // there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FamilyFragment) {
                return (FamilyFragment) f;
            }
        }
        throw new AssertionError("no family tab");
    }

    /** The names in the family tab's grid. */
    static List<String> family(HomeActivity home) {
        return texts(fragment(home).getView().findViewById(com.pd.jlm.R.id.gridView), com.pd.jlm.R.id.tvName);
    }

    /** One text view of each row an adapter view shows. */
    static List<String> texts(View list, int id) {
        // An adapter that is not a ListAdapter gives an empty list, and a row without the view id
        // gives "".
        ListAdapter a = ((android.widget.AdapterView<?>) list).getAdapter() instanceof ListAdapter
                ? (ListAdapter) ((android.widget.AdapterView<?>) list).getAdapter() : null;
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = a.getView(i, null, (android.view.ViewGroup) list).findViewById(id);
            out.add(t == null ? "" : t.getText().toString());
        }
        return out;
    }

    /** Waits for a toast with this text. */
    static boolean toast(String text) {
        // Polls for up to 5000 ms. Resetting the toasts afterwards keeps a later call from
        // matching this toast again.
        boolean shown = AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        if (!shown) {
            System.out.println("Toast was: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        return shown;
    }

    /** Whether two users are in one family on the server. */
    boolean together(String a, String b) {
        // Both phones must already be server users; a user with no family is never together with
        // anyone.
        String fa = server.usersByPhone.get(a).familyId;
        return fa != null && fa.equals(server.usersByPhone.get(b).familyId);
    }

    /** The newest open dialog that holds this view. */
    static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and skips dialogs that are no longer
        // showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with this view");
    }

    static String string(int id, Object... args) {
        return AppHost.app().getString(id, args);
    }

    /** Clicks a view of the newest dialog. */
    static void clickDialog(int id) {
        dialog(id).findViewById(id).performClick();
        // After the click, 100 ms of app time is run so that work posted by the click takes
        // effect.
        AppHost.run(100);
    }
}
