/*
 * Diagnostic screen that runs four built-in checks: a preferences write/read, notification
 * readiness, available share targets and the absence of network permissions. It can also show one
 * result passed in by the launching screen through Intent extras. open packs that result, onCreate
 * unpacks it into the extra* fields, builds the fixed layout and calls run, which the re-run
 * button also calls. Each check returns {name, Boolean passed, detail}. run counts the passes for
 * the summary and renders one card per result in collection order.
 */
package com.bellebex.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * فحص ذاتي للتطبيق: الحفظ، الإشعار، المشاركة، وغياب صلاحيات الإنترنت —
 * ومعاها نتيجة فحص اختيارية تبعتها الأداة اللي فتحت الشاشة.
 */
public class SelfCheckActivity extends Activity {

    /**
     * Intent extra keys shared by open and onCreate.
     */
    private static final String EXTRA_NAME = "check_name";
    private static final String EXTRA_DETAIL = "check_detail";
    private static final String EXTRA_OK = "check_ok";

    private LinearLayout body;
    /**
     * A non-null value means a tool result was passed in; null means only the built-in checks run.
     */
    private String extraName;
    private boolean extraOk;
    private String extraDetail;
    private TextView summary;

    /**
     * Extras are added only when name is non-null, so ok and detail are dropped otherwise.
     * onCreate likewise keys off the name alone.
     */
    public static void open(Activity from, String name, boolean ok, String detail) {
        Intent i = new Intent(from, SelfCheckActivity.class);
        if (name != null) {
            i.putExtra(EXTRA_NAME, name);
            i.putExtra(EXTRA_OK, ok);
            i.putExtra(EXTRA_DETAIL, detail);
        }
        from.startActivity(i);
    }

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        getWindow().setStatusBarColor(-16053491);
        getWindow().setNavigationBarColor(-16053491);
        Intent it = getIntent();
        if (it != null && it.hasExtra(EXTRA_NAME)) {
            extraName = it.getStringExtra(EXTRA_NAME);
            // Defaults to false, so a missing flag is shown as failed.
            extraOk = it.getBooleanExtra(EXTRA_OK, false);
            extraDetail = it.getStringExtra(EXTRA_DETAIL);
        }

        LinearLayout root = Ui.col(this);
        root.setBackgroundColor(-16053491);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        LinearLayout header = Ui.row(this);
        header.setPadding(dp(16), dp(16), dp(16), dp(6));
        header.addView(Ui.tv(this, "الفحص الذاتي", 19, -992886, true));
        header.addView(Ui.grow(this));
        TextView closeBtn = Ui.tv(this, "إغلاق", 13, -6646389, false);
        closeBtn.setPadding(dp(10), dp(4), dp(10), dp(4));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });
        header.addView(closeBtn);
        root.addView(header, Ui.full());

        // Empty until run fills in the pass count.
        summary = Ui.tv(this, "", 15, -724762, true);
        summary.setPadding(dp(16), dp(2), dp(16), dp(10));
        root.addView(summary);

        ScrollView scroll = new ScrollView(this);
        body = Ui.col(this);
        int pad = dp(14);
        body.setPadding(pad, 0, pad, dp(16));
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView rerun = Ui.button(this, "إعادة الفحص", true);
        rerun.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { run(); }
        });
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.setMargins(dp(14), 0, dp(14), dp(14));
        root.addView(rerun, rp);

        setContentView(root);
        // Runs once on open; later runs come only from the re-run button.
        run();
    }

    private void run() {
        // Clearing first makes a re-run replace the cards instead of appending a second set.
        body.removeAllViews();
        List<Object[]> results = new ArrayList<Object[]>();
        results.add(checkSave());
        if (extraName != null) {
            // The tool's own result is placed second, after the save check.
            results.add(new Object[]{extraName, extraOk, extraDetail});
        }
        results.add(checkNotify());
        results.add(checkShare());
        results.add(checkNoInternet());

        int ok = 0;
        // The cast relies on every result holding a non-null Boolean at index 1. All checks,
        // including their catch paths, do.
        for (Object[] r : results) if ((Boolean) r[1]) ok++;
        // For example, 4 passes out of 5 gives "4 من 5 نجحت" with the needs-review suffix; only a
        // full pass gets the all-good suffix.
        summary.setText(ok + " من " + results.size() + " نجحت"
                + (ok == results.size() ? " · كل حاجة تمام" : " · فيه حاجة محتاجة مراجعة"));
        // Uses the same pass and fail colors as the card badges.
        summary.setTextColor(ok == results.size() ? -12601008 : -1748149);

        for (Object[] r : results) {
            body.addView(card((String) r[0], (Boolean) r[1], (String) r[2]));
        }
    }

    /** كتابة قيمة تجريبية في SharedPreferences ثم قراءتها ومسحها. */
    private Object[] checkSave() {
        try {
            SharedPreferences sp = getSharedPreferences("selfcheck", MODE_PRIVATE);
            // The timestamp makes each probe value new, so a leftover value from an earlier run
            // cannot count as a match.
            String probe = "فحص-" + System.currentTimeMillis();
            // commit is synchronous and reports whether the write succeeded, so the read that
            // follows sees the new value.
            boolean wrote = sp.edit().putString("probe", probe).commit();
            String read = sp.getString("probe", null);
            // Removes the probe so the check leaves nothing behind; this commit's result is not
            // checked.
            sp.edit().remove("probe").commit();
            boolean ok = wrote && probe.equals(read);
            return new Object[]{"الحفظ", ok,
                    ok ? "اتكتب واتقرأ زي ما هو" : "القراءة رجعت قيمة مختلفة"};
        } catch (Throwable t) {
            // Any Throwable becomes a failed card naming only the exception class.
            return new Object[]{"الحفظ", false, "خطأ: " + t.getClass().getSimpleName()};
        }
    }

    private Object[] checkNotify() {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            boolean channelOk = true;
            // Channels exist only from Android O. On older versions channelOk stays true, and
            // recreating an existing channel id leaves it in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel ch = new NotificationChannel("bellebex_check", "فحص", NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(ch);
                channelOk = nm.getNotificationChannel("bellebex_check") != null;
            }
            boolean enabled = true;
            // areNotificationsEnabled needs API 24; below that, notifications are assumed enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) enabled = nm.areNotificationsEnabled();
            boolean exactOk = true;
            // From API 31, exact alarms need special access, so canScheduleExactAlarms is part of
            // the pass condition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                exactOk = am != null && am.canScheduleExactAlarms();
            }
            // All three conditions must hold; the detail line still reports each one separately.
            boolean ok = channelOk && enabled && exactOk;
            return new Object[]{"الإشعار", ok,
                    "قناة الإشعار: " + (channelOk ? "موجودة" : "ناقصة")
                    + " · إذن الإشعارات: " + (enabled ? "ممنوح" : "مرفوض")
                    + " · منبّه دقيق: " + (exactOk ? "مسموح" : "غير مسموح")};
        } catch (Throwable t) {
            return new Object[]{"الإشعار", false, "خطأ: " + t.getClass().getSimpleName()};
        }
    }

    private Object[] checkShare() {
        try {
            Intent probe = new Intent(Intent.ACTION_SEND);
            probe.setType("text/plain");
            probe.putExtra(Intent.EXTRA_TEXT, "أولامي");
            // MATCH_DEFAULT_ONLY counts only activities that accept implicit launches, that is,
            // the ones a share intent can actually start.
            int n = getPackageManager().queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY).size();
            boolean ok = n > 0;
            return new Object[]{"المشاركة", ok,
                    n + " تطبيق على الجهاز يقدر يشارك النص"};
        } catch (Throwable t) {
            return new Object[]{"المشاركة", false, "خطأ: " + t.getClass().getSimpleName()};
        }
    }

    /** صفر إنترنت: نقرأ الصلاحيات المطلوبة — لو ظهرت INTERNET أو
     * ACCESS_NETWORK_STATE يفشل الفحص. عدد الصلاحيات الكلي برضه معروض. */
    private Object[] checkNoInternet() {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest requests
            // none; that case counts as 0.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] perms = pi.requestedPermissions;
            int total = perms == null ? 0 : perms.length;
            boolean hasNet = false;
            if (perms != null) {
                for (String p : perms) {
                    // Only these two permissions fail the check; any other requested permission
                    // only adds to the total.
                    if (Manifest.permission.INTERNET.equals(p)
                            || Manifest.permission.ACCESS_NETWORK_STATE.equals(p)) {
                        hasNet = true;
                    }
                }
            }
            boolean ok = !hasNet;
            return new Object[]{"صفر إنترنت", ok,
                    total + " إذن في التطبيق · إنترنت: " + (hasNet ? "موجود" : "مش موجود")};
        } catch (Throwable t) {
            return new Object[]{"صفر إنترنت", false, "خطأ: " + t.getClass().getSimpleName()};
        }
    }

    private View card(String name, boolean ok, String detail) {
        LinearLayout c = Ui.card(this, 12);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin spaces consecutive cards apart.
        cp.bottomMargin = dp(10);
        c.setLayoutParams(cp);

        LinearLayout top = Ui.row(this);
        top.addView(Ui.tv(this, name, 15, -724762, true),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView badge = Ui.tv(this, ok ? "نجح" : "فشل", 13, ok ? -12601008 : -1748149, true);
        badge.setPadding(dp(10), dp(3), dp(10), dp(3));
        top.addView(badge);
        c.addView(top);

        // A null detail, for example from a tool that passed none, is shown as empty text.
        TextView dt = Ui.tv(this, detail == null ? "" : detail, 12, -6646389, false);
        dt.setPadding(0, dp(6), 0, 0);
        c.addView(dt);
        return c;
    }

    private int dp(float v) { return Ui.dp(this, v); }
}
